// Stand-in for the C-family engine: what a run or debug session starts: its installer, debugger and architecture.
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration;

public abstract class RunParameters {
  public abstract Installer getInstaller() throws ExecutionException;

  public abstract DebuggerDriverConfiguration getDebuggerDriverConfiguration();

  public String getArchitectureId() {
    return null;
  }
}
