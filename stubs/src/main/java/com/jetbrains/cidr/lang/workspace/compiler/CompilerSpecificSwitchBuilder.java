// Stand-in for the C-family engine: builds the command-line switches of one compiler.
package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.lang.OCLanguageKind;

import java.util.List;

public interface CompilerSpecificSwitchBuilder {
  CompilerSpecificSwitchBuilder withMacro(String name);

  CompilerSpecificSwitchBuilder withLanguageKind(OCLanguageKind kind);

  List<String> build();
}
