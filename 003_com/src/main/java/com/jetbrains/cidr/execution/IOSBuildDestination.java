/*
 * Specializes the simulator-capable destination for iOS. FACTORY plugs the iOS destination, device
 * and simulator types into the generic factory, and BuildDestination.Factory.iOS() returns it. The
 * nested Simulator and Device types supply the iOS display name and the id prefixes
 * "iphonesimulator" and "iphoneos", and all other state lives in the base classes.
 */
package com.jetbrains.cidr.execution;

import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.execution.deviceSupport.AMDevice;
import com.jetbrains.cidr.execution.simulatorSupport.SimulatorConfiguration;
import com.jetbrains.cidr.execution.simulatorSupport.SimulatorRuntime;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class IOSBuildDestination extends SimulatedBuildDestination {
  /**
   * Each hook returns the iOS-specific type, so the generic factory logic in the base class
   * produces iOS destinations, devices and simulators.
   */
  static final SimulatedBuildDestination.Factory FACTORY = new SimulatedBuildDestination.Factory() {
    @Override
    protected BuildDestination createBuildDestination(@NotNull AppleSdk sdk,
                                                      @NotNull Collection<ArchitectureValue> buildArchitecture,
                                                      @NotNull ArchitectureValue runArchitecture,
                                                      @NotNull RunDestination runDestination) {
      return new IOSBuildDestination(sdk, buildArchitecture, runArchitecture, runDestination);
    }

    @Override
    protected SimulatedBuildDestination.Device createDevice(@NotNull final AMDevice device) {
      return new Device(device);
    }

    @Override
    protected SimulatedBuildDestination.Device createDevice(@NotNull AMDevice.Type deviceType) {
      return new Device(deviceType);
    }

    @Override
    protected SimulatedBuildDestination.Simulator createSimulator(@NotNull SimulatorConfiguration configuration) {
      return Simulator.create(configuration);
    }
  };

  public static class Simulator extends SimulatedBuildDestination.Simulator {
    @NotNull
    public static Simulator create(@NotNull SimulatorConfiguration configuration) {
      return new Simulator(configuration.getName(),
                           configuration.getLaunchArchitecture(),
                           configuration.getUDID(),
                           configuration.getVersion(),
                           configuration.getRuntime(),
                           configuration.getLaunchDeviceFamily(),
                           configuration.getScale());
    }

    public Simulator(String name,
                     ArchitectureValue architecture,
                     String udid,
                     String version,
                     SimulatorRuntime runtime,
                     int family,
                     int scale) {
      super(name, architecture, udid, version, runtime, family, scale);
    }

    @Override
    @NotNull
    public String getDisplayName() {
      // For example, name "A" and version "17.0" give "A | iOS 17.0".
      @NlsSafe String displayName = getName() + " | iOS " + getVersion();
      return displayName;
    }

    @Override
    protected String getIdPrefix() {
      // Simulator-side prefix. The device type returns "iphoneos", so the two kinds get different
      // prefixes.
      return "iphonesimulator";
    }
  }

  public static class Device extends SimulatedBuildDestination.Device {
    public Device(@NotNull final AMDevice.Type type) {
      // A device known only by type gets a generic localized label, and messagePointer defers the
      // bundle lookup until the text is needed.
      super(type, CidrDebuggerBundle.messagePointer("build.configuration.destination.ios.device"));
    }

    public Device(@NotNull final AMDevice iDevice) {
      super(iDevice);
    }

    @Override
    protected String getIdPrefix() {
      return "iphoneos";
    }
  }

  public IOSBuildDestination(@NotNull final AppleSdk sdk,
                             @NotNull final Collection<ArchitectureValue> buildArchitecture,
                             @NotNull final ArchitectureValue runArchitecture,
                             @NotNull final RunDestination runDestination) {
    // Adds no state of its own: the SDK, architectures and run destination are all held by the
    // superclass.
    super(sdk, buildArchitecture, runArchitecture, runDestination);
  }
}
