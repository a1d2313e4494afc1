/*
 * Debug process for apps on a simulator. It supplies its own simulator process handler that waits
 * for the debugger to detach before the simulated app is destroyed or detached. It also gives
 * tests access to that handler through a typed getter.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.ConsoleFilterProvider;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.execution.AppCodeRunParameters;
import com.jetbrains.cidr.execution.AppleSimpleSimulatorProcessHandler;
import com.jetbrains.cidr.execution.RunParameters;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;

public class AppCodeIPhoneSimulatorDebugProcess extends IPhoneSimulatorDebugProcess {

  public AppCodeIPhoneSimulatorDebugProcess(@NotNull AppCodeRunParameters parameters,
                                            @NotNull XDebugSession session,
                                            @NotNull TextConsoleBuilder consoleBuilder,
                                            @NotNull ConsoleFilterProvider backendFilterProvider,
                                            boolean allowConcurrentSessions) throws ExecutionException {
    // The constructor only accepts AppCodeRunParameters, which the cast in
    // createSimulatorProcessHandler relies on.
    super(parameters, session, consoleBuilder, backendFilterProvider, allowConcurrentSessions);
  }

  @Override
  protected AppleSimpleSimulatorProcessHandler createSimulatorProcessHandler(@NotNull RunParameters parameters,
                                                                             boolean allowConcurrentSessions) throws ExecutionException {
    // If parameters were not AppCodeRunParameters, this cast would throw ClassCastException.
    return new AppleSimpleSimulatorProcessHandler(getSession().getProject(), (AppCodeRunParameters)parameters, true,
                                                  allowConcurrentSessions) {
      @Override
      protected void beforeDestroyOrDetach() {
        try {
          // This blocks the destroy or detach until the debugger has let go of the process.
          AppCodeIPhoneSimulatorDebugProcess.this.waitForDebuggerToDetach();
        }
        catch (InterruptedException e) {
          // An interrupt is only logged and not rethrown, so the destroy or detach carries on
          // without waiting further.
          CidrDebuggerLog.LOG.info(e);
        }
      }
    };
  }

  @TestOnly
  public AppleSimpleSimulatorProcessHandler getSimulatorProcessHandlerInTests() {
    // The cast assumes the field holds the handler built by createSimulatorProcessHandler.
    return (AppleSimpleSimulatorProcessHandler)mySimulatorProcessHandler;
  }
}
