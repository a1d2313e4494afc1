// Stand-in for the C-family engine: prepares what a run or debug session starts (installs it, gives its command line).
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

import java.io.File;

public interface Installer {
  GeneralCommandLine install() throws ExecutionException;

  File getExecutableFile();
}
