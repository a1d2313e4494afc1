/*
 * Runs a program on a simulator device, identified by its UDID, through native Foundation calls
 * and presents it to the IDE as a process handler. The constructor installs the target through the
 * run parameters and sets up readers that tail stdout and stderr files. It then queues a startup
 * task on a shared queue; that task calls startProcess, which may stop an earlier session on the
 * same simulator, launches through JBDeviceFramework and records the handler in a static list. A
 * native delegate's start callback completes the session PID future and notifies listeners, and
 * its end callback triggers destroyProcess. Destroy or detach waits for the PID on a pooled
 * thread, sends SIGKILL unless detaching, closes the readers and unregisters the handler.
 */
package com.jetbrains.cidr.execution.simulatorSupport;

import com.intellij.execution.CommandLineUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionFinishedException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.AnsiEscapeDecoder;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.process.UnixProcessManager;
import com.intellij.execution.util.ExecUtil;
import com.intellij.ide.script.IdeScriptException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.ui.mac.foundation.ID;
import com.intellij.util.concurrency.QueueProcessor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.AppleScript;
import com.jetbrains.cidr.CocoaCommonBundle;
import com.jetbrains.cidr.execution.ExecutionResult;
import com.jetbrains.cidr.execution.JBDeviceFramework;
import com.jetbrains.cidr.execution.OutputCachingProcessHandler;
import com.jetbrains.cidr.execution.OCSimulatorLog;
import com.jetbrains.cidr.execution.ProcessHandlerWithPID;
import com.jetbrains.cidr.execution.ProcessOutputReaders;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.appExtensions.AppExtensionsDebugInfo;
import com.jetbrains.cidr.system.LocalHost;
import com.jetbrains.cidr.xcode.ObjMapper1;
import com.jetbrains.cidr.xcode.ObjMapper2;
import com.jetbrains.cidr.xcode.XPCServiceConnectionKt;
import com.sun.jna.Callback;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class SimulatorProcessHandler extends OutputCachingProcessHandler implements ProcessHandlerWithPID, AnsiEscapeDecoder.ColoredTextAcceptor {
  /**
   * Application name that quitSimulator asks AppleScript to quit.
   */
  @NonNls public static final String SIMULATOR_APP = "Simulator";
  /**
   * If a system property with this key is set to any value, startProcess throws before launching,
   * so startup failure can be exercised.
   */
  @NonNls public static final String EMULATE_STARTUP_ERROR_KEY = SimulatorProcessHandler.class + ".EMULATE_STARTUP_ERROR_KEY";

  /**
   * How long to wait for a previous session to stop before printing a stopping message.
   */
  private static final int PRINT_WAITING_MESSAGE_DELAY = 1000; // msec

  /**
   * Handlers whose sessions were launched and not yet destroyed or detached; isRunning scans it,
   * and startProcess holds its monitor across launch and registration.
   */
  private static final List<SimulatorProcessHandler> ourRunningProcessHandlers =
    Collections.synchronizedList(new ArrayList<>());
  /**
   * Runs startup tasks one at a time in the order they were queued; a running task can see whether
   * later tasks are waiting behind it.
   */
  private static final QueueProcessor<Runnable> ourStartupProcessor = QueueProcessor.createRunnableQueueProcessor();


  /**
   * Keeps the JNA callbacks strongly reachable while native code holds them; each callback removes
   * itself when it is invoked.
   */
  private static final List<Callback> ourCallbackHolder = Collections.synchronizedList(new ArrayList<>());

  private final GeneralCommandLine myTargetCommandLine;
  /**
   * Completed by the native start callback with the PID, or with an exception on failure; getPID
   * and doDestroyOrDetach block on it.
   */
  private final ExecutionResult<Integer> mySessionPID = new ExecutionResult<>();
  private final ProcessOutputReaders myReaders;
  private final AnsiEscapeDecoder myAnsiEscapeDecoder = new AnsiEscapeDecoder();
  private final boolean myAllowConcurrentSessions;

  protected final String mySimulatorUDID;
  protected final List<SimulatorSessionListener> myListeners = new CopyOnWriteArrayList<>();
  private final ID myUITestsListenerInfo;
  private final ID myUITestsCoordinatorDelegate;
  /**
   * Executable directories recorded in unit-test mode after a successful start, so later launches
   * of the same directory skip installation.
   */
  protected static final Set<String> ourInstalledPaths = ContainerUtil.newConcurrentSet();
  /**
   * When true, started paths are no longer recorded in ourInstalledPaths.
   */
  protected volatile static boolean ourDisableInstallationOptimization;

  private final AppExtensionsDebugInfo myAppExtensionsDebugInfo;
  /**
   * True exactly when extension debug info was given; the app is then installed separately and the
   * host application's bundle ID is passed to the launch.
   */
  protected final boolean myIsConfiguredForExtensionsDebugging;

  /**
   * Builds the native delegate whose two callbacks drive this handler: start completes the PID
   * future, end terminates the handler.
   */
  protected ID createDelegate() {
    return createDelegate(
      (pid, error) -> {
        // A non-NIL error means launch failed; failing the future makes waiters see the error
        // rather than time out.
        if (!ID.NIL.equals(error)) {
          mySessionPID.setException(new ExecutionFinishedException(getException(error)));
          destroyProcess();
        }
        else {
          mySessionPID.set(pid);

          try {
            // Inserted at the head of the queue so the PID message comes before output already
            // queued.
            insertTextIntoQueueBeginning(CocoaCommonBundle.message("simulator.session.started.with.pid", pid) + "\n", ProcessOutputTypes.SYSTEM);

            for (SimulatorSessionListener listener : myListeners) {
              listener.didStart(pid);
            }
            // Recording happens only after a successful start, and only for directories, matching
            // the check that computes shouldInstallApplication.
            if (ApplicationManager.getApplication().isUnitTestMode() && !ourDisableInstallationOptimization) {
              String exePath = myTargetCommandLine.getExePath();
              if (!ourInstalledPaths.contains(exePath)
                  // do not try to install directory with IDE
                  && new File(exePath).isDirectory()) {
                ourInstalledPaths.add(exePath);
              }
            }
          }
          catch (Exception e) {
            OCSimulatorLog.LOG.warn("Failed to setup simulator session", e);
          }
        }
      },
      () -> {
        // the session has ended on the simulator side
        myExitCode = 0;
        // The simulator ended the session itself, so termination is reported with exit code 0.
        destroyProcess();
      }
    );
  }

  /**
   * Wraps the handlers in JNA callbacks and asks the Objective-C class JBSimulatorSessionDelegate
   * to build a delegate that invokes them.
   */
  private static ID createDelegate(@NotNull BiConsumer<Integer, ID> onStart, @NotNull Runnable onEnd) {
    Callback startCallback = new Callback() {
      @SuppressWarnings("UnusedDeclaration")
      public void callback(final int pid, final ID error) {
        // Dropping the strong reference once native code has called back lets the callback be
        // collected.
        ourCallbackHolder.remove(this);
        onStart.accept(pid, error);
      }
    };

    Callback endCallback = new Callback() {
      @SuppressWarnings("UnusedDeclaration")
      public void callback() {
        ourCallbackHolder.remove(this);
        onEnd.run();
      }
    };

    // Registered before the native call so neither callback can be collected before native code
    // invokes it.
    ourCallbackHolder.add(startCallback);
    ourCallbackHolder.add(endCallback);


    return Foundation.invoke(Foundation.getObjcClass("JBSimulatorSessionDelegate"), "delegateWithDidStartCallback:didEndCallback:",
                             startCallback, endCallback);
  }

  /**
   * Uses no UI-test listener or coordinator delegate and activates the Simulator app.
   */
  public SimulatorProcessHandler(@NotNull RunParameters parameters,
                                 @Nullable AppExtensionsDebugInfo appExtensionsDebugInfo,
                                 @NotNull String simulatorUDID,
                                 boolean isDebug,
                                 boolean allowConcurrentSessions,
                                 boolean explicitQueueFlush) throws ExecutionException {
    this(parameters, appExtensionsDebugInfo, simulatorUDID, isDebug, allowConcurrentSessions, explicitQueueFlush, ID.NIL, ID.NIL, true);
  }

  public SimulatorProcessHandler(@NotNull RunParameters parameters,
                                 @Nullable AppExtensionsDebugInfo appExtensionsDebugInfo,
                                 @NotNull String simulatorUDID,
                                 boolean isDebug,
                                 boolean allowConcurrentSessions,
                                 boolean explicitQueueFlush,
                                 @NotNull ID uiTestsListenerInfo,
                                 @NotNull ID uiTestsCoordinatorDelegate,
                                 boolean isActivateSimulatorApp) throws ExecutionException {
    super(explicitQueueFlush);

    // The installer returns the command line whose executable path, parameters and environment are
    // passed to the launch below.
    myTargetCommandLine = parameters.getInstaller().install();
    myAppExtensionsDebugInfo = appExtensionsDebugInfo;
    myIsConfiguredForExtensionsDebugging = myAppExtensionsDebugInfo != null;
    // The readers tail the files whose paths go to the launch as stdoutPath and stderrPath and
    // forward their text to sendText.
    myReaders = new ProcessOutputReaders(LocalHost.INSTANCE, CommandLineUtil.extractPresentableName(myTargetCommandLine.getCommandLineString()),
                                         myTargetCommandLine.getCharset(), true) {
      @Override
      protected void onTextAvailable(@NotNull String text, @NotNull Key type) {
        SimulatorProcessHandler.this.sendText(text, type);
      }
    };
    final GeneralCommandLine cl = myTargetCommandLine;

    myAllowConcurrentSessions = allowConcurrentSessions;
    mySimulatorUDID = simulatorUDID;
    myUITestsListenerInfo = uiTestsListenerInfo;
    myUITestsCoordinatorDelegate = uiTestsCoordinatorDelegate;

    ID stdOutPath = Foundation.nsString(myReaders.getOutFileAbsolutePath());
    ID stdErrPath = Foundation.nsString(myReaders.getErrFileAbsolutePath());

    String exePath = cl.getExePath();
    // Each parameter becomes an NSString inside one NSArray.
    ID launchArgs = Foundation.fillArray(cl.getParametersList().getParameters().stream().map(Foundation::nsString).toArray());

    // Outside unit-test mode this is true unless debugging extensions; in unit-test mode it is
    // false for a directory already in ourInstalledPaths, for example a second test run of the
    // same app directory.
    final boolean shouldInstallApplication = !myIsConfiguredForExtensionsDebugging &&
                                             (!ApplicationManager.getApplication().isUnitTestMode() || !new File(exePath).isDirectory() || !ourInstalledPaths.contains(exePath))
                                             // do not try to install directory with IDE
      ;

    Set<Map.Entry<String, String>> entries = cl.getEnvironment().entrySet();
    // Keys and values come from the same entry set, iterated in the same order, so positions pair
    // up in the dictionary.
    ID launchEnv = Foundation.createDict(entries.stream().map(Map.Entry::getKey).toArray(String[]::new),
                                         entries.stream().map(Map.Entry::getValue).toArray());
    // When the start is announced, a header line is put at the head of the output (host app name
    // and bundle ID, or the command line) and the queue is flushed.
    addProcessListener(new ProcessAdapter() {
      @Override
      public void startNotified(@NotNull ProcessEvent event) {
        if (myIsConfiguredForExtensionsDebugging) {
          final HostApplicationInfo hostApplicationInfo = myAppExtensionsDebugInfo.getHostApplicationInfo();
          insertTextIntoQueueBeginning(CocoaCommonBundle.message("simulator.launch.host.application.with.name.and.bundle.id",
                                                                 hostApplicationInfo.getDisplayedName(), hostApplicationInfo.getBundleId())
                                       + "\n", ProcessOutputTypes.SYSTEM);
        }
        else {
          insertTextIntoQueueBeginning(myTargetCommandLine.getCommandLineString() + "\n", ProcessOutputTypes.SYSTEM);
        }
        flushOutputQueue();
      }
    });

    // Launching is asynchronous: the constructor returns once the task is queued.
    ourStartupProcessor.add(() -> {
      try {
        // A handler queued behind this one wins; this start is dropped with
        // ExecutionFinishedException, which the catch below neither logs nor prints.
        if (ourStartupProcessor.hasPendingItemsToProcess()) {
          // cancel starting, some process is trying to stop previous simulator run
          throw new ExecutionFinishedException();
        }
        // Turns the native reply's two objects into the session ID string and an optional launch
        // error.
        ObjMapper2<Pair<String, ExecutionException>> mapper =
          XPCServiceConnectionKt.ObjMapper2((id, id2) -> Pair.create(Foundation.toStringViaUTF8(id), getException(id2)));

        startProcess(() -> {
          Pair<String, ExecutionException> values =
            JBDeviceFramework
              .getValue(mapper, 0,
                        "simulatorLaunch:shouldInstall:waitForDebugger:stdoutPath:stderrPath:bundleId:orPath:launchArgs:launchEnv:activate:delegate:reply:",
                        Foundation.nsString(mySimulatorUDID),
                        shouldInstallApplication,
                        !myIsConfiguredForExtensionsDebugging && isDebug,
                        stdOutPath,
                        stdErrPath,
                        myIsConfiguredForExtensionsDebugging
                        ? Foundation.nsString(myAppExtensionsDebugInfo.getHostApplicationInfo().getBundleId())
                        : ID.NIL,
                        Foundation.nsString(exePath),
                        launchArgs,
                        launchEnv,
                        isActivateSimulatorApp,
                        createDelegate());
          // A launch error from the reply aborts startup.
          if (values.second != null) {
            throw values.second;
          }
          // If the delegate already failed the future, get rethrows that failure here, so the
          // session is not registered.
          if (mySessionPID.isDone()) {
            mySessionPID.get();
          }
          return values.first;

        });
      }
      catch (Throwable e) {
        // ExecutionFinishedException marks cancellation, so only other failures are logged and
        // shown to the user.
        if (!(e instanceof ExecutionFinishedException)) {
          OCSimulatorLog.LOG.info(e);
          sendText(e.getMessage() + "\n", ProcessOutputTypes.SYSTEM);
        }
        // Failing the future here stops doDestroyOrDetach from waiting its full minute for a PID
        // that will never arrive.
        if (!mySessionPID.isDone()) {
          mySessionPID.setException(e);
        }
        // Destroying after any failure notifies the IDE that the process has ended.
        destroyProcess();
      }
    });
  }

  /**
   * Runs on the startup queue's thread; it enforces one session per simulator unless concurrent
   * sessions are allowed, then launches and registers this handler.
   */
  private void startProcess(ThrowableComputable<String, ExecutionException> start) throws ExecutionException {
    if (System.getProperty(EMULATE_STARTUP_ERROR_KEY) != null) {
      throw new ExecutionException("Emulated error");
    }

    if (!myAllowConcurrentSessions && isRunning(mySimulatorUDID)) {
      OCSimulatorLog.LOG.info("Waiting for previous simulator session");
      // Iterates over a copy because stopped handlers remove themselves from the shared list
      // during the loop.
      for (SimulatorProcessHandler runningHandler : new ArrayList<>(ourRunningProcessHandlers)) {
        if (!runningHandler.mySimulatorUDID.equals(mySimulatorUDID)) {
          continue;
        }
        runningHandler.destroyProcess();
        long started = System.currentTimeMillis();

        // Polls every 300 ms; setting started to 0 after the first message means the message
        // prints only once, after about 1000 ms.
        while (!runningHandler.waitFor(300)) {
          if (started > 0 && System.currentTimeMillis() - started > PRINT_WAITING_MESSAGE_DELAY) {
            sendText(CocoaCommonBundle.message("simulator.stoppingPreviousSession") + "\n", ProcessOutputTypes.SYSTEM);
            started = 0;
          }
          // If this handler is itself being stopped while waiting, the start is abandoned.
          if (isProcessTerminating() || isProcessTerminated()) {
            throw new ExecutionFinishedException();
          }
        }
      }
    }

    if (myIsConfiguredForExtensionsDebugging) {
      installApplication(mySimulatorUDID, myTargetCommandLine.getExePath());
    }

    // Another handler's isRunning call blocks until this session is launched and recorded, so each
    // simulator check sees a consistent list.
    synchronized (ourRunningProcessHandlers) {
      String sessionId = start.compute();
      JBDeviceFramework.invoke("simulatorSession:addListeners:coordinatorDelegate:", Foundation.nsString(sessionId),
                               Foundation.invokeVarArg("NSArray", "arrayWithObjects:", myUITestsListenerInfo, ID.NIL),
                               myUITestsCoordinatorDelegate);
      Foundation.invoke(myUITestsListenerInfo, "release");

      if (!myAllowConcurrentSessions) {
        // Inside the lock no other handler can have registered for this UDID after the earlier
        // stop loop.
        OCSimulatorLog.LOG.assertTrue(!isRunning(mySimulatorUDID), "Previous Simulator session should have been stopped.");
      }

      ourRunningProcessHandlers.add(this);
    }
  }

  /**
   * The autorelease pool is drained in finally, so Objective-C objects created by the call are
   * released even when installation fails.
   */
  private static void installApplication(@NotNull String simulatorUDID, @NotNull String executablePath) throws ExecutionException {
    Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
    try {
      ObjMapper1<ExecutionException> mapper1 = XPCServiceConnectionKt.ObjMapper1(value -> getException(value));
      ExecutionException error = JBDeviceFramework.getValue(mapper1, 30, "installApplicationAtPath:simulator:reply:",
                                                            Foundation.nsString(executablePath), Foundation.nsString(simulatorUDID));
      if (error != null) {
        throw error;
      }
    }
    finally {
      pool.drain();
    }
  }

  @Override public final void notifyTextAvailable(@NotNull final String text, @NotNull final Key outputType) {
    // All output, including text from sendText, passes through the ANSI decoder, which calls
    // coloredTextAvailable with attribute keys.
    myAnsiEscapeDecoder.escapeText(text, outputType, this);
  }

  @Override
  public void coloredTextAvailable(@NotNull final String text, @NotNull final Key attributes) {
    super.notifyTextAvailable(text, attributes);
  }

  public void addListener(@NotNull SimulatorSessionListener listener) {
    myListeners.add(listener);
  }

  /**
   * Locks the list because the synchronized wrapper does not make iteration atomic.
   */
  public static boolean isRunning(@NotNull String simulatorUDID) {
    synchronized (ourRunningProcessHandlers) {
      return ContainerUtil.exists(ourRunningProcessHandlers, handler -> handler.mySimulatorUDID.equals(simulatorUDID));
    }
  }

  /**
   * Hook run on the pooled thread after the PID wait and before listeners are told the session
   * ended.
   */
  protected void beforeDestroyOrDetach() {
  }

  /**
   * Hook run after the readers are closed, before the handler is unregistered.
   */
  protected void afterDestroyOrDetach() {
  }

  @Override
  public OutputStream getProcessInput() {
    // The program runs on the simulator, so there is no stdin stream to offer.
    return null;
  }

  @Override
  public @NotNull GeneralCommandLine getTargetCommandLine() {
    return myTargetCommandLine;
  }

  @Override
  public int getPID() throws ExecutionException {
    return mySessionPID.get();
  }

  @Override
  public int getPID(long timeoutMillis) throws ExecutionException, TimeoutException {
    return mySessionPID.get(timeoutMillis, TimeUnit.MILLISECONDS);
  }
  
  @Override
  protected void destroyProcessImpl() {
    doDestroyOrDetach(false);
  }

  @Override
  protected void detachProcessImpl() {
    doDestroyOrDetach(true);
  }

  @Override
  public boolean detachIsDefault() {
    // Detaching is the default only when debugging an extension inside a host process that was
    // already running.
    return myIsConfiguredForExtensionsDebugging && myAppExtensionsDebugInfo != null &&
           myAppExtensionsDebugInfo.getHostApplicationInfo().isExistingProcess();
  }

  /**
   * Written by the end callback and read on another thread when termination is reported; volatile
   * makes the write visible, and it stays 0 unless changed.
   */
  private volatile int myExitCode;

  private void doDestroyOrDetach(boolean detach) {
    // Runs on a pooled thread because waiting for the PID can block for up to one minute.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        OCSimulatorLog.LOG.info("Stopping simulator session...");
        Integer pid = null;

        try {
          pid = mySessionPID.get(1, TimeUnit.MINUTES);
        }
        catch (ExecutionException | TimeoutException e) {
          OCSimulatorLog.LOG.warn("Cannot acquire launched process session", e);
        }

        beforeDestroyOrDetach();

        // A null PID means the session never started or the wait failed, so listeners are not
        // notified and nothing is killed.
        if (pid != null) {
          for (SimulatorSessionListener listener : myListeners) {
            listener.didEnd();
          }
          if (!detach) {
            killUserProcess(10000);
          }
        }
        // Closing the readers stops tailing the output files for both destroy and detach.
        myReaders.close();
        afterDestroyOrDetach();
      }
      finally {
        // In finally, so the handler is unregistered and the IDE notified even when a hook or
        // listener throws.
        ourRunningProcessHandlers.remove(this);
        if (detach) {
          OCSimulatorLog.LOG.info("Simulator session detached ");
          notifyProcessDetached();
        }
        else {
          OCSimulatorLog.LOG.info("Simulator session finished with " + myExitCode);
          // Termination is reported later on the application thread with the recorded exit code.
          ApplicationManager.getApplication().invokeLater(() -> notifyProcessTerminated(myExitCode));
        }
      }
    });
  }

  /**
   * First waits up to one second for the PID; if it is still unknown, prints a stopping message
   * and waits the rest. For 10000 that is 1000 ms, then 9000 ms. Failures to get the PID are
   * ignored.
   */
  private void killUserProcess(long timeoutMillis) {
    try {
      if (timeoutMillis > 1000) {
        timeoutMillis -= 1000;
        try {
          UnixProcessManager.sendSignal(getPID(1000), UnixProcessManager.SIGKILL);
          return;
        }
        catch (TimeoutException e) {}
        sendText(CocoaCommonBundle.message("simulator.stoppingSession") + "\n", ProcessOutputTypes.SYSTEM);
      }
      UnixProcessManager.sendSignal(getPID(timeoutMillis), UnixProcessManager.SIGKILL);
    }
    catch (ExecutionException | TimeoutException e) {}
  }

  @Nullable
  protected static ExecutionException getException(@NotNull ID error) {
    // NIL maps to null; any other value is read as an NSError and becomes an ExecutionException
    // with its text.
    return ID.NIL.equals(error) ? null : new ExecutionException(Foundation.getNSErrorText(error));
  }

  /**
   * Shuts down every simulator device before quitting the app, then sleeps two seconds after the
   * quit request.
   */
  public static void quitSimulator() throws ExecutionException {
    shutdownAllSimulators();
    try {
      OCSimulatorLog.LOG.warn("Quitting simulator app");
      AppleScript.tell(SIMULATOR_APP, "quit", false);
      try {
        Thread.sleep(2000);
      }
      catch (InterruptedException ignore) {}
    }
    catch (IdeScriptException e) {
      // Walks the whole cause chain; an "Application isn't running" message at any level counts as
      // success.
      Throwable cause = e;
      do {
        String m = cause.getMessage();
        if (m != null && m.matches(".*Application isn.t running.*")) {
          return;
        }
      }
      while ((cause = cause.getCause()) != null);
      throw new ExecutionException(CocoaCommonBundle.message("simulator.cannot.stop"), e);
    }
  }

  public static void shutdownAllSimulators() {
    OCSimulatorLog.LOG.warn("Shutting down simulators");
    // Asks simctl to shut down all simulator devices and reads one line of its output.
    ExecUtil.execAndReadLine(new GeneralCommandLine(new String[]{"/usr/bin/xcrun", "simctl", "shutdown", "all"}));
  }

  @TestOnly
  public static void unmarkAsInstalled(@NotNull String path) {
    // Makes the next unit-test launch of this path install again.
    ourInstalledPaths.remove(path);
  }

  @TestOnly
  public static void disableInstallationOptimization(boolean value) {
    ourDisableInstallationOptimization = value;
  }
}
