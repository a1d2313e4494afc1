// Stand-in for the C-family engine: the LLDB debugger backend. LLDB is not available here, so loading a target fails.
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.jetbrains.cidr.execution.Installer;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;

import java.io.File;
import java.util.List;

public abstract class LLDBDriver extends DebuggerDriver {
  private String myAutorunScriptName;
  private String myStepIntoClassName;
  private String myStepOverClassName;
  private String myStepOutClassName;

  /** The Python script LLDB runs at its start, and the classes of its scripted steps. */
  public void setAutorunScriptName(String name) {
    myAutorunScriptName = name;
  }

  public void setStepIntoClassName(String name) {
    myStepIntoClassName = name;
  }

  public void setStepOverClassName(String name) {
    myStepOverClassName = name;
  }

  public void setStepOutClassName(String name) {
    myStepOutClassName = name;
  }

  public Inferior loadForRemoteLaunch(Installer installer, String architectureId, File sysroot, List<PathMapping> pathMappings)
    throws ExecutionException {
    throw new ExecutionException("LLDB is not available");
  }

  public Inferior loadForRemoteAttach(String bundleOrExecutablePath, String architectureId, GeneralCommandLine installedCommandLine, int pid,
                                      File sysroot, List<PathMapping> pathMappings, String executableSearchPaths)
    throws ExecutionException {
    throw new ExecutionException("LLDB is not available");
  }
}
