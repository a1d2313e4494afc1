// Stand-in for the C-family engine: a GCC-like compiler (gcc, clang).
package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;

import java.io.File;

public class GCCCompiler extends OCCompiler {
  public GCCCompiler(File executable, File workingDirectory, CidrToolEnvironment environment, TempFilesPool tempFilesPool) {
    super(executable, workingDirectory, environment, tempFilesPool);
  }

  @Override
  public CompilerSpecificSwitchBuilder getSwitchBuilder() {
    return new GCCSwitchBuilder(new CidrSwitchBuilder());
  }
}
