// Stand-in for the C-family engine: a kind of compiler (Clang, GCC, Swift, ...).
package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;

import java.io.File;
import java.util.List;

public interface OCCompilerKind {
  String getDisplayName();

  /** The language the given compiler switches compile as. */
  default OCLanguageKind resolveLanguage(List<String> switches) {
    return null;
  }

  /** A builder of this compiler's command-line switches. */
  default CompilerSpecificSwitchBuilder getSwitchBuilder(CidrSwitchBuilder cidrSwitchBuilder) {
    return new GCCSwitchBuilder(cidrSwitchBuilder);
  }

  /** The compiler to run for this kind. */
  default OCCompiler getCompilerInstance(File executable, File workingDirectory, CidrToolEnvironment environment, TempFilesPool tempFilesPool) {
    return null;
  }
}
