/*
 * Runs an LLDB debug session for an app on a connected AMDevice. doLoadTarget locks the device,
 * installs the app and records the debugserver id from the installed command line. It then maps
 * device paths to the local build and symbols directories and, if the passcode is on, blocks until
 * the device is unlocked before creating the inferior. A message-bus device listener and stop()
 * release that wait through a shared semaphore. Process termination unlocks the device and drops
 * the listener, and once unlock has run, any later lock attempt fails.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionFinishedException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.filters.ConsoleFilterProvider;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorUtils;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.UIUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.jetbrains.cidr.CocoaCommonBundle;
import com.jetbrains.cidr.execution.CidrDebuggerBundle;
import com.jetbrains.cidr.execution.Installer;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver.Inferior;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver.PathMapping;
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriver;
import com.jetbrains.cidr.execution.deviceSupport.AMDevice;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceListener;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceManager;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceUtil;
import com.jetbrains.cidr.execution.deviceSupport.OCDeviceLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IPhoneDebugProcess extends CidrDebugProcess {
  @NotNull
  private final AMDevice myDevice;
  /**
   * True between a successful lockDevice and the matching unlockDevice; read and written under the
   * instance monitor.
   */
  private boolean myDeviceLocked;
  /**
   * Set by the first unlockDevice call and never cleared, so a load that starts after termination
   * cannot lock the device again.
   */
  private boolean myUnlockDeviceCalled;
  private final boolean myAllowConcurrentSessions;
  protected long myPID;
  /**
   * @noinspection FieldAccessedSynchronizedAndUnsynchronized
   */
  private volatile int myDebugServerID;
  /**
   * Starts at zero. waitForUnlockedDevice raises it with down(), and an up() from passcode unlock,
   * device detach or stop() lets the waiter go on.
   */
  private final Semaphore myPasscodeSemaphore;

  public IPhoneDebugProcess(@NotNull RunParameters parameters,
                            @NotNull AMDevice device,
                            XDebugSession session,
                            TextConsoleBuilder consoleBuilder,
                            boolean allowConcurrentSessions) throws ExecutionException {
    this(parameters, device, session, consoleBuilder, __ -> Filter.EMPTY_ARRAY, allowConcurrentSessions);
  }

  /**
   * The subscription made here lives until the process handler reports termination, which
   * disconnects it.
   */
  public IPhoneDebugProcess(@NotNull RunParameters parameters,
                            @NotNull AMDevice device,
                            XDebugSession session,
                            TextConsoleBuilder consoleBuilder,
                            @NotNull ConsoleFilterProvider backendFilterProvider,
                            boolean allowConcurrentSessions) throws ExecutionException {
    super(parameters, session, consoleBuilder, backendFilterProvider);
    this.myDevice = device;
    this.myAllowConcurrentSessions = allowConcurrentSessions;
    this.myPasscodeSemaphore = new Semaphore(0);

    final MessageBusConnection connection = ApplicationManager.getApplication().getMessageBus().connect();
    connection.subscribe(AMDeviceManager.DEVICE_LISTENER_TOPIC, new AMDeviceListener() {
      public void deviceAttached(@NotNull AMDevice device) {
      }

      // Only a detach of this same device while it is locked by this session counts. The session
      // is stopped, and the semaphore is released so a pending passcode wait does not hang.
      public void deviceDetached(@NotNull AMDevice device) {
        boolean deviceLocked;
        synchronized (IPhoneDebugProcess.this) {
          deviceLocked = IPhoneDebugProcess.this.myDeviceLocked;
        }

        if (device.equals(IPhoneDebugProcess.this.myDevice) && deviceLocked) {
          IPhoneDebugProcess.this.printlnToConsole(CocoaCommonBundle.message("device.disconnected"));
          IPhoneDebugProcess.this.getSession().stop();
          IPhoneDebugProcess.this.myPasscodeSemaphore.up();
        }
      }

      // Events that report the passcode as still locked are ignored; only an unlock of this device
      // releases the waiter.
      public void devicePasscodeStatusChanged(@NotNull AMDevice device, boolean passcodeLocked) {
        if (device.equals(IPhoneDebugProcess.this.myDevice) && !passcodeLocked) {
          IPhoneDebugProcess.this.myPasscodeSemaphore.up();
        }
      }
    });
    this.getProcessHandler().addProcessListener(new ProcessAdapter() {
      public void processTerminated(@NotNull ProcessEvent event) {
        IPhoneDebugProcess.this.unlockDevice();
        connection.disconnect();
      }
    });
  }

  /**
   * Returns the base handlers followed by the handlers each registered
   * IPhoneBreakpointHandlersProvider extension adds, in extension-list order.
   */
  @Override
  public XBreakpointHandler<?> @NotNull [] getBreakpointHandlers() {
    XBreakpointHandler<?>[] originalHandlers = super.getBreakpointHandlers();
    final List<XBreakpointHandler<?>> handlers = Arrays.asList(originalHandlers);
    final List<XBreakpointHandler<?>> additionalHandlers = ContainerUtil.flatMap(
        IPhoneBreakpointHandlersProvider.Companion.getEP_NAME().getExtensionList(),
        p -> p.getAdditionalHandlers(this, originalHandlers));
    XBreakpointHandler<?>[] fullHandlers = ContainerUtil.concat(handlers, additionalHandlers).toArray(new XBreakpointHandler<?>[0]);
    return fullHandlers;
  }

  @NotNull
  public AMDevice getDevice() {
    return myDevice;
  }

  public boolean supportsWatchpoints() {
    return false;
  }

  /**
   * The order matters: lock first, so a concurrent termination is seen; install next, because the
   * debugserver id and the on-device executable path come from the installed command line. Any
   * throwable unlocks the device before rethrowing, so a failed load never leaves it held.
   */
  @NotNull
  protected Inferior doLoadTarget(@NotNull DebuggerDriver driver) throws ExecutionException {
    if (!(driver instanceof LLDBDriver)) {
      throw new AssertionError("Only LLDB supported");
    } else {
      Inferior inferior;
      try {
        this.lockDevice();
        Installer installer = this.myRunParameters.getInstaller();
        GeneralCommandLine installedCommandLine = installer.install();
        Integer debugServerID = (Integer)DebuggerDriver.DEBUGSERVER_ID.get(installedCommandLine);
        OCDeviceLog.LOG.assertTrue(debugServerID != null);
        this.myDebugServerID = debugServerID;
        // With no symbols directory, the path mapping stays empty and symbolsDirectory is passed
        // on as null.
        File symbolsDirectory = AMDeviceManager.findSymbolsDirectoryOrShowError(this.myDevice);
        List<PathMapping> pathMapping = ContainerUtil.emptyList();
        if (symbolsDirectory != null) {
          String bundlePathOnDevice = getBundlePath(new File(installedCommandLine.getExePath()));
          String bundlePath = getBundlePath(installer.getExecutableFile());
          pathMapping = getPathMappings(bundlePathOnDevice, bundlePath, symbolsDirectory);
        }

        driver.setRedirectOutputToFiles(false);
        // Blocking here happens only when the device reports a passcode lock at this moment;
        // otherwise the inferior is created straight away.
        if (this.myDevice.isPasscodeLocked()) {
          this.waitForUnlockedDevice();
        }

        inferior = this.createInferior((LLDBDriver)driver, installer, symbolsDirectory, pathMapping, installedCommandLine);
      } catch (Throwable e) {
        this.unlockDevice();
        throw e;
      }

      return inferior;
    }
  }

  /**
   * Goes two directories up from the executable. Example: /a/App.app/App gives /a, and a path with
   * too few parents gives null.
   */
  @Nullable
  private static String getBundlePath(@NotNull File executableFile) {
    File parent = executableFile.getParentFile();
    return parent != null ? parent.getParent() : null;
  }

  /**
   * Hook for subclasses that need a different launch. They also receive the installed command
   * line, which this default does not pass to the driver.
   */
  @NotNull
  protected Inferior createInferior(@NotNull LLDBDriver driver,
                                    @NotNull Installer installer,
                                    @Nullable File symbolsDir,
                                    @NotNull List<PathMapping> pathMappings,
                                    @NotNull GeneralCommandLine installedCommandLine) throws ExecutionException {
    return driver.loadForRemoteLaunch(installer, this.myRunParameters.getArchitectureId(), symbolsDir, pathMappings);
  }

  /**
   * Blocks the calling thread until the device is unlocked, the device is detached, the session is
   * stopped or the user cancels the background task. Cancelling surfaces as
   * ExecutionFinishedException.
   */
  private void waitForUnlockedDevice() throws ExecutionException {
    this.myPasscodeSemaphore.down();
    Semaphore taskSemaphore = new Semaphore(0);
    // taskSemaphore is raised to one here so that waitFor below blocks until the background task's
    // finally block calls up().
    taskSemaphore.down();
    Ref<ExecutionException> exceptionRef = Ref.create();
    UIUtil.invokeLaterIfNeeded(() -> {
      this.getSession().reportMessage(CidrDebuggerBundle.message("debug.lldb.lockedDeviceUserMessage", new Object[]{ApplicationNamesInfo.getInstance().getProductName()}), MessageType.WARNING);
      ProgressManager.getInstance().run(new Task.Backgroundable(this.getProject(), CidrDebuggerBundle.message("debug.lldb.lockedDeviceWaiting"), true) {
        public void run(@NotNull ProgressIndicator indicator) {
          try {
            // Waits on the passcode semaphore while checking the indicator, so cancelling the
            // progress task ends the wait with ProcessCanceledException.
            ProgressIndicatorUtils.awaitWithCheckCanceled(IPhoneDebugProcess.this.myPasscodeSemaphore, indicator);
          } catch (ProcessCanceledException e) {
            exceptionRef.set(new ExecutionFinishedException(e));
          } finally {
            // The finally block releases the caller on every path and hides the Debug tool window
            // balloon shown by the warning above.
            taskSemaphore.up();
            UIUtil.invokeLaterIfNeeded(() -> {
              Balloon balloon = ToolWindowManager.getInstance(this.getProject()).getToolWindowBalloon("Debug");
              if (balloon != null) {
                balloon.hide();
              }

            });
          }

        }
      });
    });
    // The exception is set before taskSemaphore.up(), so it is visible once waitFor returns.
    taskSemaphore.waitFor();
    if (!exceptionRef.isNull()) {
      throw exceptionRef.get();
    }
  }

  /**
   * Releases any passcode wait before the normal stop, so doLoadTarget does not stay blocked.
   */
  public void stop() {
    this.myPasscodeSemaphore.up();
    super.stop();
  }

  /**
   * Builds device-to-host path mappings: the bundle directory, with and without its first eight
   * characters, maps to the absolute build path, and /usr, /System and /Developer map into the
   * sysroot. Example: /private/var/x also yields /var/x. The bundle pair is skipped if either path
   * is null.
   */
  private static List<PathMapping> getPathMappings(@Nullable String bundlePathOnDevice, @Nullable String buildPath, @NotNull File sysroot) {
    List<PathMapping> result = new ArrayList();
    if (bundlePathOnDevice != null && buildPath != null) {
      String buildPathAbsolutePath = (new File(buildPath)).getAbsolutePath();
      result.add(new PathMapping(bundlePathOnDevice, buildPathAbsolutePath));
      result.add(new PathMapping(bundlePathOnDevice.substring("/private".length()), buildPathAbsolutePath));
    }

    result.add(new PathMapping("/usr", (new File(sysroot, "usr")).getAbsolutePath()));
    result.add(new PathMapping("/System", (new File(sysroot, "System")).getAbsolutePath()));
    result.add(new PathMapping("/Developer", (new File(sysroot, "Developer")).getAbsolutePath()));
    return result;
  }

  /**
   * Remembers the started process id in addition to returning it.
   */
  protected long doStartTarget(@NotNull Inferior inferior) throws ExecutionException {
    return this.myPID = super.doStartTarget(inferior);
  }

  /**
   * Throws ExecutionFinishedException instead of locking if unlockDevice has already run.
   */
  private synchronized void lockDevice() throws ExecutionException {
    if (this.myUnlockDeviceCalled) {
      throw new ExecutionFinishedException();
    } else {
      this.myDeviceLocked = true;
      AMDeviceUtil.lockDevice(this.myDevice, this.getProject(), this.myAllowConcurrentSessions);
    }
  }

  /**
   * Can be called any number of times. The debugserver is stopped and the device unlocked only on
   * the first call after a successful lock.
   */
  private synchronized void unlockDevice() {
    this.myUnlockDeviceCalled = true;
    if (this.myDeviceLocked) {
      this.myDeviceLocked = false;
      this.myDevice.stopDebugserver(this.myDebugServerID);
      this.myDevice.unlock();
    }
  }
}
