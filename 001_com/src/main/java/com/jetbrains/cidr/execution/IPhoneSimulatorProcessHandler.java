/*
 * Runs an app in the iOS simulator through the bundled "simlauncher" binary and exposes that
 * session as a ProcessHandler. The constructor builds the launcher's positional arguments: Xcode
 * version, mode, simulator UDID, output file paths, an environment plist and the target command.
 * It then queues the start on a queue shared by every handler, so launches run one after another.
 * The launcher reports the app's pid on stdout, which fills pidResult, while the app's own output
 * comes from files drained by outputReaders. Destroy and detach run on a pooled thread that kills
 * the pid, stops the launcher, removes the temp files and releases RUNNING_HANDLER.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionFinishedException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.process.UnixProcessManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.util.SmartList;
import com.intellij.util.concurrency.QueueProcessor;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.AppleScript;
import com.jetbrains.cidr.OCPathManager;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.XMLPlistDriver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.script.ScriptException;

import org.jetbrains.annotations.NotNull;

public class IPhoneSimulatorProcessHandler extends ProcessHandler implements ProcessHandlerWithPID {
  /**
   * Xcode versions below 6 use the older application name.
   */
  public static final String SIMULATOR_APP = Xcode.getVersion().lessThan(6) ? "iPhone Simulator" : "iOS Simulator";
  /**
   * When a system property with this key is set, startProcess throws before launching anything,
   * which drives the failure path.
   */
  public static final String EMULATE_STARTUP_ERROR_KEY = IPhoneSimulatorProcessHandler.class + ".EMULATE_STARTUP_ERROR_KEY";

  private static final int KILL_TIMEOUT_MS = 1000;
  /**
   * Holds the handler whose launcher was last started. It is set in startProcess and cleared in
   * shutdownSession only while it still points to the handler being shut down.
   */
  private static final AtomicReference<IPhoneSimulatorProcessHandler> RUNNING_HANDLER = new AtomicReference<IPhoneSimulatorProcessHandler>();
  /**
   * Shared by all handlers so that launch tasks run one at a time, in the order they were queued.
   */
  private static final QueueProcessor<Runnable> launchQueue = QueueProcessor.createRunnableQueueProcessor();

  private final GeneralCommandLine targetCommandLine;

  /**
   * The queued launch task fills this with the launcher handler, or with null when launch fails,
   * so shutdownSession never waits on it forever.
   */
  private final ExecutionResult<OSProcessHandler> launcherResult = new ExecutionResult<OSProcessHandler>();
  private final FileOutputReaders outputReaders;
  private final File environmentFile;
  private final Ref<Boolean> started = new Ref<Boolean>(false);
  /**
   * Buffers text produced before startNotify. It is set to null once start is notified, and after
   * that printOrQueueText no longer touches it.
   */
  private List<Pair<String, Key>> pendingOutput = new SmartList<Pair<String, Key>>();
  /**
   * Completes with the pid parsed from the launcher's stdout, or with an exception when launch or
   * parsing fails.
   */
  private final ExecutionResult<Integer> pidResult = new ExecutionResult<Integer>();
  /**
   * Volatile because the launcher's termination listener writes it and the pooled shutdown thread
   * reads it.
   */
  private volatile int exitCode;

  public IPhoneSimulatorProcessHandler(@NotNull final AppCodeRunParameters parameters, final boolean debug) throws ExecutionException {

    File launcherFile = OCPathManager.getBinFile("simlauncher");
    if (!launcherFile.exists()) {
      throw new ExecutionException(AppCodeBundle.message("run.cannotStartSimulator.launcherNotFound", launcherFile));
    }

    targetCommandLine = parameters.getInstaller().install();
    final GeneralCommandLine targetLine = this.targetCommandLine;

    // The target's output arrives through files and goes through printOrQueueText, so text read
    // before startNotify is queued rather than lost.
    outputReaders = new FileOutputReaders() {
      @Override
      protected void onTextAvailable(@NotNull String text, @NotNull Key key) {
        printOrQueueText(text, key);
      }
    };

    final boolean newFormat = Xcode.getVersion().isOrGreaterThan(6);
    outputReaders.init(targetLine.getCharset(), false);

    try {
      // The file is created even when the environment is empty, because the launcher always
      // receives its path; in that case the file is left empty.
      environmentFile = File.createTempFile(IPhoneSimulatorProcessHandler.class.getSimpleName(), "environment");

      final Map<String, String> environment = targetLine.getEnvironment();
      if (!environment.isEmpty()) {
        Plist plist = new Plist();
        plist.putAll(environment);
        new XMLPlistDriver().write(plist, this.environmentFile);
      }
    }
    catch (IOException e) {
      throw new ExecutionException(AppCodeBundle.message("run.cannotStartSimulator.cannotCreateEnvFile"), e);
    }

    final GeneralCommandLine actualLine = new GeneralCommandLine();
    actualLine.setExePath(launcherFile.getPath());
    actualLine.setWorkDirectory(targetLine.getWorkDirectory());
    actualLine.setCharset(CharsetToolkit.UTF8_CHARSET);
    final BuildDestination destination = parameters.getDestination();

    final IOSBuildDestination.Simulator suggestedSimulator = destination.getIOSSimulator();
    // Without a simulator destination, the readers and the environment file created above are
    // released before throwing.
    if (suggestedSimulator == null) {
      outputReaders.close();
      FileUtil.delete(environmentFile);
      throw new ExecutionException(AppCodeBundle.message("run.cannotStartSimulator.incorrectDestination"));
    }

    // Major and minor are joined with no separator, so Xcode 6.1 gives "61".
    actualLine.getParametersList().add("" + Xcode.getVersion().major + Xcode.getVersion().minor);
    actualLine.getParametersList().add(debug ? "debug" : "run");
    actualLine.getParametersList().add(newFormat ? "1" : "0");
    actualLine.getParametersList().add(suggestedSimulator.getUDID());
    // The launcher reads these arguments by position, so their order must not change, and the
    // target's own arguments must come last.
    actualLine.getParametersList().add(outputReaders.getOutFileAbsolutePath());
    actualLine.getParametersList().add(outputReaders.getErrFileAbsolutePath());
    actualLine.getParametersList().add(environmentFile.getPath());
    actualLine.getParametersList().add(targetLine.getExePath());
    actualLine.getParametersList().addAll(targetLine.getParametersList().getParameters());

    final Map<String, String> environment = actualLine.getEnvironment();
    for (File folder : Xcode.getXcodeFrameworksFolders()) {
      CidrExecUtil.appendSearchPath(environment, "DYLD_FALLBACK_FRAMEWORK_PATH", folder.getPath());
    }
    CidrExecUtil.appendSearchPath(environment, "DYLD_FRAMEWORK_PATH", 
                                  destination.getPlatform().getRootSubFilePath("/Developer/Library/PrivateFrameworks/"));

    // Flushes queued text in order under the same lock that printOrQueueText uses, so no new text
    // can slip in ahead of it.
    addProcessListener(new ProcessAdapter() {
      @Override
      public void startNotified(ProcessEvent event) {
        synchronized (started) {
          started.set(true);
          for (Pair<String, Key> e : pendingOutput) {
            notifyTextAvailable(e.first, e.second);
          }
          pendingOutput = null;
        }
      }
    });

    launchQueue.add(new Runnable() {
      @Override
      public void run() {
        try {
          // If another launch was queued after this one, this one gives way to it. The exception
          // sends it down the failure path without logging or printing anything.
          if (launchQueue.hasPendingItemsToProcess()) {
            throw new ExecutionFinishedException();
          }

          launcherResult.set(startProcess(actualLine));
        }
        catch (Throwable e) {
          if (!(e instanceof ExecutionFinishedException)) {
            OCSimulatorLog.LOG.info(e);
            printOrQueueText(e.getMessage() + "\n", ProcessOutputTypes.SYSTEM);
          }

          // Both results are completed so that shutdownSession and getPID callers do not block,
          // and then the handler terminates itself.
          launcherResult.set(null);
          pidResult.setException(e);

          destroyProcess();
        }
      }
    });
  }

  
  private OSProcessHandler startProcess(@NotNull GeneralCommandLine commandLine) throws ExecutionException {

    if (System.getProperty(EMULATE_STARTUP_ERROR_KEY) != null) {
      throw new ExecutionException("Emulated error");
    }

    // A previous session must end first: it is destroyed, then polled in 300 ms steps.
    IPhoneSimulatorProcessHandler runningSession = RUNNING_HANDLER.get(); 

    if (runningSession != null) {
      OCSimulatorLog.LOG.info("Waiting for previous simulator session");
      runningSession.destroyProcess();

      long firstTimeMs = System.currentTimeMillis();

      while (!runningSession.waitFor(300)) {
        // After more than KILL_TIMEOUT_MS (1 s) the message is printed once; zeroing firstTimeMs
        // stops it from repeating.
        if (firstTimeMs > 0 && (System.currentTimeMillis() - firstTimeMs) > KILL_TIMEOUT_MS) {
          printOrQueueText(AppCodeBundle.message("run.stoppingPreviousSession") + "\n", ProcessOutputTypes.SYSTEM);
          firstTimeMs = 0;
        }

        // Aborts the wait if this handler is stopped while it is still waiting.
        if (isProcessTerminating() || isProcessTerminated()) {
          throw new ExecutionFinishedException();
        }
      }
    }

    OCSimulatorLog.LOG.info("Starting simulator session: " + commandLine.getCommandLineString());

    final OSProcessHandler processHandler = new OSProcessHandler(commandLine.createProcess(), commandLine.getCommandLineString());
    // Not recursive, because the simulated app is killed separately by pid in forceKill.
    processHandler.setShouldDestroyProcessRecursively(false);

    processHandler.addProcessListener(new ProcessAdapter() {
      StringBuilder errorBuffer = new StringBuilder();

      @Override
      public void startNotified(ProcessEvent event) {
        super.startNotified(event);
        final String text = targetCommandLine.getCommandLineString() + "\n";
        printOrQueueText(text, ProcessOutputTypes.SYSTEM);
      }

      @Override
      public void processTerminated(final ProcessEvent event) {
        // Drains what is left in the output files before termination is reported.
        outputReaders.readFully();

        // Receives the stderr text collected before the pid was known.
        CidrExecUtil.checkErrorOnTermination(errorBuffer, pidResult);
        exitCode = event.getExitCode();
        destroyProcess();
      }

      @Override
      public void onTextAvailable(final ProcessEvent event, final Key key) {
        // Skips this listener's own SYSTEM echo of the command line.
        if (key == ProcessOutputTypes.SYSTEM) return;

        OCSimulatorLog.LOG.debug(event.getText());
        // Each line from the launcher also triggers a read of the target's output files.
        outputReaders.readFully();

        final String text = event.getText();
        printOrQueueText(text, ProcessOutputTypes.SYSTEM);

        // Stderr is kept only until the pid arrives, so later errors are not buffered.
        if (key == ProcessOutputTypes.STDERR && !pidResult.isDone()) {
          errorBuffer.append(text);
        }

        final String prefix = "Simulator session started with process ";
        // For example, "Simulator session started with process 1234\n" is cut after the prefix and
        // trimmed, which gives pid 1234.
        if (key == ProcessOutputTypes.STDOUT && text.startsWith(prefix)) {
          try {
            final int pid = Integer.parseInt(text.substring(prefix.length()).trim());
            OCSimulatorLog.LOG.info("Simulator session started with pid: " + pid);
            pidResult.set(pid);
          }
          catch (Exception e) {
            // A pid that cannot be parsed fails pidResult and ends the session.
            pidResult.setException(e);
            destroyProcess();
          }
        }
      }
    });

    processHandler.startNotify();

    // The earlier wait should have cleared RUNNING_HANDLER, so a non-null previous value is
    // asserted against.
    final IPhoneSimulatorProcessHandler prevHandler = RUNNING_HANDLER.getAndSet(this);
    OCSimulatorLog.LOG.assertTrue(prevHandler == null, "Previous iPhoneSimulator session should have been stopped.");
    return processHandler;
  }

  @NotNull
  public GeneralCommandLine getTargetCommandLine() {
    return targetCommandLine;
  }

  public static boolean isRunning() {
    return RUNNING_HANDLER.get() != null;
  }

  @Override
  public int getPID() throws ExecutionException {
    // Blocks until the launcher reports the pid or the launch fails.
    return pidResult.get();
  }

  @Override
  public int getPID(long timeout) throws ExecutionException, TimeoutException {
    return pidResult.get(timeout, TimeUnit.MILLISECONDS);
  }

  public OSProcessHandler getLauncherProcessHandlerInTests() throws ExecutionException {
    return launcherResult.get();
  }

  /**
   * Before start is notified, text is queued; after that it goes straight to listeners. The lock
   * keeps the flush in startNotified and these calls in order.
   */
  private void printOrQueueText(String anObject, Key anAttribute) {
    synchronized (started) {
      if (started.get()) {
        notifyTextAvailable(anObject, anAttribute);
      } else {
        pendingOutput.add(Pair.create(anObject, anAttribute));
      }
    }
  }

  protected void destroyProcessImpl() {
    shutdownSession(false);
  }

  protected void detachProcessImpl() {
    shutdownSession(true);
  }

  /**
   * Runs on a pooled thread because it waits on the launch result and on the launcher's exit.
   */
  private void shutdownSession(final boolean detach) {
    // do not block EDT
    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      @Override
      public void run() {
        try {
          OCSimulatorLog.LOG.info("Stopping simulator session...");
          OSProcessHandler launcher = null;
          try {
            // Waits for the queued launch task, which yields null if launch failed.
            launcher = launcherResult.get();
          }
          catch (ExecutionException e) {
            OCSimulatorLog.LOG.error("Cannot acquire launched process handler", e);
          }

          beforeDestroyOrDetach();

          if (launcher != null) {
            if (!detach) {
              // On destroy, the simulated app is killed by pid first, waiting up to 10 s for the
              // pid to be known, and only then is the launcher stopped.
              forceKill(10000, true);
            }
            launcher.destroyProcess();
            launcher.waitFor();
            if (!detach) {
              // kill once more after the launcher has terminated
              forceKill(0, false);
            }
          }

          outputReaders.close();

          FileUtil.delete(environmentFile);

          afterDestroyOrDetach();
        }
        finally {
          // The finally block still notifies listeners and releases the slot if teardown throws,
          // and compareAndSet leaves a newer session registered.
          RUNNING_HANDLER.compareAndSet(IPhoneSimulatorProcessHandler.this, null);

          if (detach) {
            OCSimulatorLog.LOG.info("Simulator session detached ");
            notifyProcessDetached();
          } else {
            OCSimulatorLog.LOG.info("Simulator session finished with " + exitCode);
            notifyProcessTerminated(exitCode);
          }
        }
      }
    });
  }

  /**
   * With timeout 10000 and verbose set, it waits 1000 ms for the pid; if the pid arrives it sends
   * SIGKILL and returns. Otherwise it prints a message and waits the remaining 9000 ms. If the pid
   * never becomes known or fails, nothing is killed.
   */
  private void forceKill(long timeout, boolean verbose) {
    try {
      if (timeout > KILL_TIMEOUT_MS && verbose) {
        timeout -= KILL_TIMEOUT_MS;
        final int simulatorPid;
        try {
          simulatorPid = pidResult.get(KILL_TIMEOUT_MS, TimeUnit.MILLISECONDS);
          UnixProcessManager.sendSignal(simulatorPid, 9);
          return;
        }
        catch (TimeoutException e) {
          // show message
          printOrQueueText(AppCodeBundle.message("run.stoppingSession") + "\n", ProcessOutputTypes.SYSTEM);
        }
      }

      final int simulatorPid = pidResult.get(timeout, TimeUnit.MILLISECONDS);
      UnixProcessManager.sendSignal(simulatorPid, 9);
    }
    catch (ExecutionException ignored) {
    }
    catch (TimeoutException ignored) {
    }
  }

  /**
   * A hook that subclasses can override; it runs on the pooled shutdown thread before the launcher
   * is stopped.
   */
  protected void beforeDestroyOrDetach() {
  }

  /**
   * A hook that runs after the output readers are closed and the environment file is deleted.
   */
  protected void afterDestroyOrDetach() {
  }

  @Override
  public boolean detachIsDefault() {
    return false;
  }

  @Override
  public OutputStream getProcessInput() {
    // The session takes no input, so no stream is offered.
    return null;
  }

  /**
   * Asks the simulator to quit through AppleScript. An "Application isn't running" error anywhere
   * in the cause chain counts as success; the "." in the pattern matches any apostrophe character.
   */
  public static void quitSimulator() throws ExecutionException {
    try {
      AppleScript.tell(SIMULATOR_APP, "quit", true);
    }
    catch (ScriptException e) {
      // Check for "Application isn't running"
      Throwable t = e;
      do {
        String message = t.getMessage();
        if (message != null && message.matches(".*Application isn.t running.*")) return;
      } while ((t = t.getCause()) != null);

      // Couldn't check, rethrow original exception
      throw new ExecutionException("Cannot stop simulator", e);
    }
  }

  /**
   * Kills the simulator app and its helper processes in a fixed order, and wraps any script
   * failure.
   */
  public static void killSimulator() throws ExecutionException {
    try {
      AppleScript.kill(SIMULATOR_APP + ".app", true);
      AppleScript.kill("SpringBoard.app", true);
      AppleScript.kill("launchd_sim", true);
      AppleScript.kill("backboardd", true);
      AppleScript.kill("CoreSimulatorService", true);
    }
    catch (ScriptException e) {
      throw new ExecutionException("Cannot stop simulator", e);
    }
  }
}
