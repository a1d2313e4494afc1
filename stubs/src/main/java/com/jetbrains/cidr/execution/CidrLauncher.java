// Stand-in for the C-family engine: starts the process of a run configuration's state (the debug session is not
// stood in: no debugger backend here).
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;

public abstract class CidrLauncher {
  protected abstract ProcessHandler createProcess(CommandLineState state) throws ExecutionException;

  public abstract Project getProject();

  /** Creates the process of the state (not started yet: its listeners are attached first). */
  public ProcessHandler startProcess(CommandLineState state) throws ExecutionException {
    return createProcess(state);
  }
}
