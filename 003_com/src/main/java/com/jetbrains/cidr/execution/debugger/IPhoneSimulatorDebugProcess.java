/*
 * Runs a debug session against an app in the iOS Simulator by pairing the debugger's process
 * handler with a second handler for the simulator process. A subclass creates the simulator
 * handler during construction, and listeners then copy simulator output into the debugger console
 * and make each handler end the other the same way, by destroy or by detach. When the debugger
 * finishes, a semaphore lets threads blocked in waitForDebuggerToDetach go on to kill the
 * simulator process. The PID to attach to is read from the simulator handler with a configurable
 * timeout, and breakpoint handlers can be extended by plugins.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.ConsoleFilterProvider;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.jetbrains.cidr.CocoaCommonBundle;
import com.jetbrains.cidr.execution.ProcessHandlerWithPID;
import com.jetbrains.cidr.execution.RunParameters;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract class IPhoneSimulatorDebugProcess extends CidrAttachedDebugProcess {
  /**
   * Name of a system property whose integer value replaces the attach PID, read only in unit test
   * mode.
   */
  @NonNls
  static final String TEST_PID = "test.cidr.debugger.pid";

  protected final ProcessHandlerWithPID mySimulatorProcessHandler;
  /**
   * Starts with zero permits, so waitForDebuggerToDetach blocks until waitForTermination releases
   * one; each release lets exactly one waiter through.
   */
  private final Semaphore myProceedWithKillingSemaphore = new Semaphore(0);

  public IPhoneSimulatorDebugProcess(
    @NotNull RunParameters runParameters, @NotNull XDebugSession session,
    @NotNull TextConsoleBuilder consoleBuilder,
    boolean allowConcurrentSessions
  )
    throws ExecutionException {
    this(runParameters, session, consoleBuilder, (it) -> Filter.EMPTY_ARRAY, allowConcurrentSessions);
  }

  public IPhoneSimulatorDebugProcess(
    @NotNull RunParameters runParameters, @NotNull XDebugSession session,
    @NotNull TextConsoleBuilder consoleBuilder, @NotNull ConsoleFilterProvider backendFilterProvider,
    boolean allowConcurrentSessions
  ) throws ExecutionException {
    super(runParameters, session, consoleBuilder, backendFilterProvider);

    final ProcessHandler debuggerProcessHandler = getProcessHandler();
    // Invoked from the constructor, before the subclass constructor body has run.
    mySimulatorProcessHandler = createSimulatorProcessHandler(runParameters, allowConcurrentSessions);

    mySimulatorProcessHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        // Copies simulator output with its original output type, so stdout and stderr keep their
        // kind in the debugger console.
        debuggerProcessHandler.notifyTextAvailable(event.getText(), outputType);
      }

      @Override
      public void processWillTerminate(@NotNull ProcessEvent event, boolean willBeDestroyed) {
        // Destroying the simulator destroys the debugger handler too, and a plain detach only
        // detaches it.
        if (willBeDestroyed) {
          debuggerProcessHandler.destroyProcess();
        }
        else {
          debuggerProcessHandler.detachProcess();
        }
      }
    });

    debuggerProcessHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void startNotified(@NotNull ProcessEvent event) {
        // The simulator handler starts sending events only once the debugger handler has been
        // start-notified.
        mySimulatorProcessHandler.startNotify();
      }

      @Override
      public void processWillTerminate(@NotNull ProcessEvent event, boolean willBeDestroyed) {
        // Mirrors the listener above in the other direction, so ending either handler ends both.
        if (willBeDestroyed) {
          mySimulatorProcessHandler.destroyProcess();
        }
        else {
          mySimulatorProcessHandler.detachProcess();
        }
      }
    });
  }

  protected abstract ProcessHandlerWithPID createSimulatorProcessHandler(@NotNull RunParameters runParameters, boolean allowConcurrentSessions) throws ExecutionException;

  @Override
  protected boolean waitForTermination() {
    // On failure the semaphore is not released and the simulator process is not waited for.
    if (!super.waitForTermination()) return false;
    // the debugger has detached; let waiters proceed with killing the simulator process
    myProceedWithKillingSemaphore.release();
    return mySimulatorProcessHandler.waitFor();
  }

  public void waitForDebuggerToDetach() throws InterruptedException {
    // Blocks the caller until the debugger has detached, then consumes that permit.
    myProceedWithKillingSemaphore.acquire();
  }

  @Override
  public XBreakpointHandler<?> @NotNull [] getBreakpointHandlers() {
    XBreakpointHandler<?>[] originalHandlers = super.getBreakpointHandlers();
    final List<XBreakpointHandler<?>> handlers = Arrays.asList(originalHandlers);

    // Each registered provider gets this process and the original handlers, and all returned
    // handlers are flattened into one list.
    List<XBreakpointHandler<?>> additionalHandlers = ContainerUtil.flatMap(
      IPhoneBreakpointHandlersProvider.Companion.getEP_NAME().getExtensionList(),
      extension -> extension.getAdditionalHandlers(this, originalHandlers));

    // The original handlers come first, followed by the contributed ones in provider order.
    return ContainerUtil.concat(handlers, additionalHandlers).toArray(new XBreakpointHandler[0]);
  }

  protected int getPidToAttachTo() throws ExecutionException {
    int pid;
    try {
      // The registry value is in seconds; the default of 180 becomes a 180000 ms wait on the
      // simulator handler.
      int timeoutInSeconds = Registry.intValue("appcode.simulator.debugger.launch.timeout", 180);
      pid = mySimulatorProcessHandler.getPID(timeoutInSeconds * 1000L);
    }
    catch (TimeoutException ex) {
      // A timeout is reported as an ExecutionException with a localized message, so callers deal
      // with only one exception type.
      throw new ExecutionException(CocoaCommonBundle.message("simulator.timeout.waiting.for.pid"));
    }

    if (ApplicationManager.getApplication().isUnitTestMode()) {
      String testPID = System.getProperty(IPhoneSimulatorDebugProcess.TEST_PID);
      // A property value that is not an integer makes parseInt throw NumberFormatException.
      if (testPID != null) pid = Integer.parseInt(testPID);
    }
    return pid;
  }
}
