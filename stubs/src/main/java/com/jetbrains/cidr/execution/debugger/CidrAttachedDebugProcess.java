// Stand-in for the C-family engine: a debug process that attaches the debugger backend to a process already started
// (by its pid). No debugger backend runs here, so attaching fails; the process handler ends when it is stopped.
package com.jetbrains.cidr.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.ConsoleFilterProvider;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;

public abstract class CidrAttachedDebugProcess extends CidrDebugProcess {
  protected CidrAttachedDebugProcess(RunParameters parameters, XDebugSession session, TextConsoleBuilder consoleBuilder,
                                     ConsoleFilterProvider consoleFilterProvider) throws ExecutionException {
    super(parameters, session, consoleBuilder, consoleFilterProvider);
  }

  @Override
  protected DebuggerDriver.Inferior doLoadTarget(DebuggerDriver driver) throws ExecutionException {
    throw new ExecutionException("The debugger backend is not available to attach to process " + getPidToAttachTo());
  }

  protected abstract int getPidToAttachTo() throws ExecutionException;

  /** Waits for the debugged process to end; whether it ended. */
  protected boolean waitForTermination() {
    return getProcessHandler().waitFor();
  }
}
