// Stand-in for the C-family engine: how the LLDB debugger backend is started: the LLDB frontend beside the LLDB
// library a configuration names (no LLDB is there here, so the command line is made but nothing runs it).
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.jetbrains.cidr.ArchitectureType;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration;

import java.io.File;

public abstract class LLDBDriverConfiguration extends DebuggerDriverConfiguration {
  public boolean useSTLRenderers() {
    return true;
  }

  public String getDriverName() {
    return "LLDB";
  }

  /** The LLDB library (framework folder or shared library) the frontend loads. */
  protected File getLLDBFrameworkFile(ArchitectureType architectureType) {
    return null;
  }

  /** The LLDB frontend's command line: the frontend beside the library, told the library's path. */
  public GeneralCommandLine createDriverCommandLine(DebuggerDriver driver, ArchitectureType architectureType) throws ExecutionException {
    File lib = getLLDBFrameworkFile(architectureType);
    if (lib == null) throw new ExecutionException("The LLDB library is not known");
    GeneralCommandLine commandLine = new GeneralCommandLine(new File(lib.getParentFile(), "LLDBFrontend").getPath());
    commandLine.addParameters(lib.getPath());
    return commandLine;
  }

  /** The LLDB backend for the architecture; LLDB is not available here. */
  public LLDBDriver createDriver(DebuggerDriver.Handler handler, ArchitectureType architectureType) throws ExecutionException {
    throw new ExecutionException("LLDB is not available");
  }

  public boolean disableASLR() {
    return false;
  }
}
