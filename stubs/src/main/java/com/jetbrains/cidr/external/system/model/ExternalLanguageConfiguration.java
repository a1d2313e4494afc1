// Stand-in for the C-family engine: the compiler and switches of one language in an imported configuration.
package com.jetbrains.cidr.external.system.model;

import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind;

import java.io.File;
import java.util.List;

public interface ExternalLanguageConfiguration {
  OCLanguageKind getLanguageKind();

  OCCompilerKind getCompilerKind();

  File getCompilerExecutable();

  List<String> getCompilerSwitches();
}
