/*
 * Launches an app on an iOS-style simulator by taking the simulator UDID and the Objective-C test
 * coordinator handle from the run parameters and passing them to the base simulator process
 * handler. After the base constructor runs, it adds session listeners: an extensions observer when
 * extension debugging is configured, and a location-simulation listener when a location scenario
 * can be built. The XCTest coordinator delegate is kept in a field and released once the process
 * is destroyed or detached.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.ui.mac.foundation.ID;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.execution.appExtensions.AppExtensionsDebugInfo;
import com.jetbrains.cidr.execution.appExtensions.ExtensionsDebuggingHelper;
import com.jetbrains.cidr.execution.deviceSupport.OCDeviceLog;
import com.jetbrains.cidr.execution.simulator.extensions.AppCodeExtensionSessionListener;
import com.jetbrains.cidr.execution.simulator.location.AppCodeSessionSimulateLocationListener;
import com.jetbrains.cidr.execution.simulator.location.Location;
import com.jetbrains.cidr.execution.simulator.location.LocationScenarioUtil;
import com.jetbrains.cidr.execution.simulator.location.LocationSimulator;
import com.jetbrains.cidr.execution.OCSimulatorLog;
import com.jetbrains.cidr.execution.simulatorSupport.SimulatorProcessHandler;
import com.jetbrains.cidr.execution.simulatorSupport.SimulatorSessionListener;
import com.jetbrains.cidr.execution.testing.xc.AppCodeXCTestDebugOperationCoordinatorDelegate;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;

public class AppleSimpleSimulatorProcessHandler extends SimulatorProcessHandler {
  private final AppCodeXCTestDebugOperationCoordinatorDelegate myCoordinatorDelegate;

  public AppleSimpleSimulatorProcessHandler(@NotNull Project project, @NotNull AppCodeRunParameters parameters, boolean isDebug, boolean allowConcurrentSessions)
    throws ExecutionException {
    // The arguments come from static helpers because no instance exists yet; the last flag is true
    // only when the build configuration is not a test build.
    super(parameters,
          parameters.getAppExtensionsDebugInfo(),
          getSimulatorUDID(parameters),
          isDebug,
          allowConcurrentSessions,
          true,
          parameters.getRetainedUISessionListenerInfo(),
          getObjCCoordinatorDelegate(parameters),
          !parameters.getBuildConfiguration().isForTest()
    );

    // This flag is inherited from the base handler and is read after the super call.
    if (myIsConfiguredForExtensionsDebugging) {
      addExtensionsObserverSessionListener(parameters, project);
    }
    addLocationSimulationListener(parameters);
    // May be null; afterDestroyOrDetach releases it only when it is present.
    myCoordinatorDelegate = parameters.getXCTestDebugOperationCoordinatorDelegate();
  }

  private static ID getObjCCoordinatorDelegate(@NotNull AppCodeRunParameters parameters) {
    var delegate = parameters.getXCTestDebugOperationCoordinatorDelegate();
    // A missing delegate becomes ID.NIL, so the base class always gets a handle, even for runs
    // without XCTest coordination.
    return delegate == null ? ID.NIL : delegate.getObjcObject();
  }

  private void addExtensionsObserverSessionListener(@NotNull AppCodeRunParameters runParameters, @NotNull Project project) {
    var extensionsDebugInfo = runParameters.getAppExtensionsDebugInfo();
    // Missing debug info only logs a warning and skips the observer, so the launch still goes
    // ahead without extension tracking.
    if (extensionsDebugInfo == null) {
      OCSimulatorLog.LOG.warn("Failed to attach session extensions observer. Invalid run configuration.");
      return;
    }

    var platformId = runParameters.getDestination().getPlatform().getFamilyIdentifier();
    // Uses the inherited mySimulatorUDID, which is only available after the super constructor has
    // run.
    addListener(new AppCodeExtensionSessionListener(extensionsDebugInfo, ExtensionsDebuggingHelper.forSimulator(mySimulatorUDID),
                                                    platformId, project));
  }

  private void addLocationSimulationListener(@NotNull AppCodeRunParameters parameters) {
    var scenario = LocationScenarioUtil.INSTANCE.createFrom(parameters);
    // A null scenario means no location simulation was requested, so no listener is added.
    if (scenario != null) {
      var destination = parameters.getBuildConfiguration().getDestination();
      var locationSimulator = LocationSimulator.getInstanceForSimulator(destination);
      if (locationSimulator != null) {
        addListener(new AppCodeSessionSimulateLocationListener(scenario, locationSimulator));
      }
      else {
        // Only logs a warning, so the session runs without location simulation.
        OCDeviceLog.LOG.warn("Failed to obtain location simulator for " + destination);
      }
    }
  }

  @NotNull
  private static String getSimulatorUDID(@NotNull AppCodeRunParameters parameters) throws ExecutionException {
    var platform = parameters.getDestination().getPlatform();
    // Reports macOS and watch destinations as unexpected because this handler drives only
    // simulators that have a UDID here.
    OCSimulatorLog.LOG.assertTrue(!platform.isMacOS() && !platform.isWatch(),
                                  "Unexpected platform: " + platform);

    final SimulatedBuildDestination.Simulator simulator = parameters.getDestination().getSimulator();
    // A destination without a simulator aborts construction with a localized ExecutionException.
    if (simulator == null) {
      throw new ExecutionException(AppCodeBundle.message("run.cannotStartSimulator.incorrectDestination", platform.getDisplayName()));
    }

    return simulator.getUDID();
  }

  public static boolean isRunning(SimulatedBuildDestination.Simulator simulator) {
    // Delegates to the UDID-based check.
    return isRunning(simulator.getUDID());
  }

  @Override
  protected void afterDestroyOrDetach() {
    // Base cleanup runs first, and the coordinator delegate is released after it.
    super.afterDestroyOrDetach();

    if (myCoordinatorDelegate != null) {
      myCoordinatorDelegate.release();
    }
  }

  @TestOnly
  public List<SimulatorSessionListener> getSessionListeners() {
    // Gives tests the base class's listener list, so they can check which listeners the
    // constructor added.
    return myListeners;
  }
}
