/*
 * Wraps the on-device debug process so that other code can hook into the start and end of the
 * debugged app through a list of session listeners. The constructor adds a location-simulation
 * listener when the run parameters yield a location scenario. When the target is started, each
 * listener is told about the start after the superclass has launched it. When the target
 * terminates, each listener is told about the end after the superclass has handled it.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.ConsoleFilterProvider;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.deviceSupport.AMDevice;
import com.jetbrains.cidr.execution.deviceSupport.AppleDeviceSessionListener;
import com.jetbrains.cidr.execution.simulator.location.AppleSimulateLocationDeviceSessionListener;
import com.jetbrains.cidr.execution.simulator.location.Location;
import com.jetbrains.cidr.execution.simulator.location.LocationScenarioUtil;
import com.jetbrains.cidr.execution.simulator.location.LocationSimulator;
import com.jetbrains.cidr.execution.testing.OCTestConsoleBuilder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeIPhoneDebugProcess extends IPhoneDebugProcess {

  /**
   * Listeners are called in the order they were added, from both doStartTarget and
   * handleTargetTerminated.
   */
  private final List<AppleDeviceSessionListener> myListeners = new ArrayList<AppleDeviceSessionListener>();

  public AppCodeIPhoneDebugProcess(@NotNull RunParameters parameters, @NotNull AMDevice device, XDebugSession session,
                                   TextConsoleBuilder consoleBuilder, @NotNull ConsoleFilterProvider backendFilterProvider,
                                   boolean allowConcurrentSessions)
    throws ExecutionException {
    // disableStdErr has to be static because it runs inside the super(...) call, before the
    // instance exists.
    super(parameters, device, session, disableStdErr(consoleBuilder), backendFilterProvider, allowConcurrentSessions);
    // A null scenario means no location simulation is set up, so no listener is added.
    List<Location> locationScenario = LocationScenarioUtil.INSTANCE.createFrom(parameters);
    if (locationScenario != null){
      LocationSimulator locationSimulator = LocationSimulator.getInstanceForDevice(device);
      addListener(new AppleSimulateLocationDeviceSessionListener(locationScenario, locationSimulator));
    }
  }

  /**
   * Only an OCTestConsoleBuilder is changed. Any other builder is returned untouched, and in both
   * cases the same instance comes back.
   */
  private static TextConsoleBuilder disableStdErr(TextConsoleBuilder builder) {
    if (builder instanceof OCTestConsoleBuilder) {
      ((OCTestConsoleBuilder)builder).setStdErrExists(false);
    }
    return builder;
  }

  @Override
  protected long doStartTarget(@NotNull DebuggerDriver.Inferior inferior) throws ExecutionException {
    // The superclass starts the target first, so listeners only hear of a start that did not
    // throw.
    long pid = super.doStartTarget(inferior);
    for (AppleDeviceSessionListener listener : myListeners) {
      listener.didStart(getDevice(), myPID);
    }
    return pid;
  }

  @Override
  public void handleTargetTerminated(@NotNull DebuggerDriver.ExitStatus exitStatus) {
    // The superclass handles termination before the listeners' didEnd runs.
    super.handleTargetTerminated(exitStatus);
    for (AppleDeviceSessionListener listener : myListeners) {
      listener.didEnd();
    }
  }

  public void addListener(@Nullable AppleDeviceSessionListener listener) {
    myListeners.add(listener);
  }

}
