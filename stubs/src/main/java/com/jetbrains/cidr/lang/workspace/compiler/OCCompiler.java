// Stand-in for the C-family engine: a compiler run in a working directory and environment.
package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;

import java.io.File;

public abstract class OCCompiler {
  protected final File myExecutable;
  protected final File myWorkingDirectory;
  protected final CidrToolEnvironment myEnvironment;
  protected final TempFilesPool myTempFilesPool;

  protected OCCompiler(File executable, File workingDirectory, CidrToolEnvironment environment, TempFilesPool tempFilesPool) {
    myExecutable = executable;
    myWorkingDirectory = workingDirectory;
    myEnvironment = environment;
    myTempFilesPool = tempFilesPool;
  }

  public File getExecutable() {
    return myExecutable;
  }

  public File getWorkingDirectory() {
    return myWorkingDirectory;
  }

  public abstract CompilerSpecificSwitchBuilder getSwitchBuilder();
}
