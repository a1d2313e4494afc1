/*
 * Carries the fixed inputs of one Xcode run, all set at construction, plus two values that are set
 * later through setters for UI tests. getDebuggerDriverConfiguration builds an LLDB driver
 * configuration from the build's project, from the build itself, and from whether the destination
 * is a device. getArchitectureId and getLocationScenarioReference return their stored values only
 * when the matching flag given at construction is true, and return null otherwise.
 */
package com.jetbrains.cidr.execution;

import com.intellij.ui.mac.foundation.ID;
import com.jetbrains.cidr.execution.appExtensions.AppExtensionsDebugInfo;
import com.jetbrains.cidr.execution.debugger.backend.AppCodeLLDBDriverConfiguration;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration;
import com.jetbrains.cidr.execution.simulator.location.LocationScenarioReference;
import com.jetbrains.cidr.execution.testing.xc.AppCodeXCTestDebugOperationCoordinatorDelegate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What an Xcode run starts: the destination, the installer of the built product, the build, whether it runs with the
 * build's run architecture, the app extensions to debug, the simulated location scenario, and (for UI tests on a
 * simulator) the UI-test session listener info and the XCTest coordinator delegate.
 */
public class AppCodeRunParameters extends RunParameters {
  /**
   * Besides naming where the run goes, the destination decides the device flag that is passed to
   * the debugger driver configuration.
   */
  @NotNull private final BuildDestination myDestination;
  @NotNull private final Installer myInstaller;
  @NotNull private final BaseBuildConfiguration myBuildConfiguration;
  /**
   * When this is false, getArchitectureId returns null instead of the build's run architecture.
   */
  private final boolean myRunWithArch;
  @Nullable private final AppExtensionsDebugInfo myAppExtensionsDebugInfo;
  @Nullable private final LocationScenarioReference myLocationScenarioReference;
  /**
   * Gates the scenario: when false, even a non-null reference is hidden.
   */
  private final boolean myLocationSimulationAllowed;
  /**
   * Unlike the fields above, this field and the delegate are mutable and stay null until a setter
   * is called.
   */
  @Nullable private ID myRetainedUISessionListenerInfo;
  @Nullable private AppCodeXCTestDebugOperationCoordinatorDelegate myXCTestDebugOperationCoordinatorDelegate;

  public AppCodeRunParameters(@NotNull BuildDestination destination,
                              @NotNull Installer installer,
                              @NotNull BaseBuildConfiguration buildConfiguration,
                              boolean runWithArch,
                              @Nullable AppExtensionsDebugInfo appExtensionsDebugInfo,
                              @Nullable LocationScenarioReference locationScenarioReference,
                              boolean locationSimulationAllowed) {
    myDestination = destination;
    myInstaller = installer;
    myBuildConfiguration = buildConfiguration;
    myRunWithArch = runWithArch;
    myAppExtensionsDebugInfo = appExtensionsDebugInfo;
    myLocationScenarioReference = locationScenarioReference;
    myLocationSimulationAllowed = locationSimulationAllowed;
  }

  @NotNull
  public BuildDestination getDestination() {
    return myDestination;
  }

  @Override
  @NotNull
  public Installer getInstaller() {
    return myInstaller;
  }

  @NotNull
  public BaseBuildConfiguration getBuildConfiguration() {
    return myBuildConfiguration;
  }

  @Override
  @NotNull
  public DebuggerDriverConfiguration getDebuggerDriverConfiguration() {
    // A new driver configuration is made on every call, so callers do not share one instance
    // between calls.
    return new AppCodeLLDBDriverConfiguration(myBuildConfiguration.getProject(), myBuildConfiguration, myDestination.isDevice());
  }

  /** The build's run architecture, when the run is bound to it. */
  @Override
  @Nullable
  public String getArchitectureId() {
    // When the run is not bound to an architecture, null is returned and the build's run
    // architecture is not consulted at all.
    return myRunWithArch ? myBuildConfiguration.getRunArchitecture().getId() : null;
  }

  @Nullable
  public AppExtensionsDebugInfo getAppExtensionsDebugInfo() {
    return myAppExtensionsDebugInfo;
  }

  /** The scenario to simulate, or null when location simulation is not allowed. */
  @Nullable
  public LocationScenarioReference getLocationScenarioReference() {
    // A reference stored while simulation is disallowed is kept in the field but never returned.
    return myLocationSimulationAllowed ? myLocationScenarioReference : null;
  }

  @Nullable
  public ID getRetainedUISessionListenerInfo() {
    return myRetainedUISessionListenerInfo;
  }

  /**
   * Replaces any earlier value, and null clears it.
   */
  public void setRetainedUISessionListenerInfo(@Nullable ID info) {
    myRetainedUISessionListenerInfo = info;
  }

  @Nullable
  public AppCodeXCTestDebugOperationCoordinatorDelegate getXCTestDebugOperationCoordinatorDelegate() {
    return myXCTestDebugOperationCoordinatorDelegate;
  }

  /**
   * Replaces any earlier delegate, and null clears it.
   */
  public void setXCTestDebugOperationCoordinatorDelegate(@Nullable AppCodeXCTestDebugOperationCoordinatorDelegate delegate) {
    myXCTestDebugOperationCoordinatorDelegate = delegate;
  }
}
