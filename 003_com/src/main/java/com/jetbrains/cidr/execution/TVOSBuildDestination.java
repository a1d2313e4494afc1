/*
 * Describes tvOS as a build destination, built on SimulatedBuildDestination. The package-private
 * FACTORY lets the base class create tvOS destinations, physical devices and simulators through
 * one object, without knowing the tvOS subclasses. The nested Device and Simulator types differ
 * mainly in the id prefix each returns: one for hardware, one for the simulator.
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

public class TVOSBuildDestination extends SimulatedBuildDestination {
  public TVOSBuildDestination(@NotNull AppleSdk sdk,
                              @NotNull Collection<ArchitectureValue> buildArchitecture,
                              @NotNull ArchitectureValue runArchitecture,
                              @NotNull RunDestination runDestination) {
    super(sdk, buildArchitecture, runArchitecture, runDestination);
  }

  /**
   * Each override maps a base-class creation request onto the matching tvOS type, so the base
   * class never names these subclasses directly.
   */
  static final SimulatedBuildDestination.Factory FACTORY = new SimulatedBuildDestination.Factory() {
    @Override
    protected BuildDestination createBuildDestination(@NotNull AppleSdk sdk,
                                                      @NotNull Collection<ArchitectureValue> buildArchitectures,
                                                      @NotNull ArchitectureValue runArchitecture,
                                                      @NotNull RunDestination runDestination) {
      return new TVOSBuildDestination(sdk, buildArchitectures, runArchitecture, runDestination);
    }

    @Override
    protected SimulatedBuildDestination.Device createDevice(@NotNull AMDevice device) {
      return new Device(device);
    }

    // The deviceType argument is not used, so every call yields a generic TV placeholder device
    // rather than one backed by connected hardware.
    @Override
    protected SimulatedBuildDestination.Device createDevice(AMDevice.@NotNull Type deviceType) {
      return new Device();
    }

    @Override
    protected SimulatedBuildDestination.Simulator createSimulator(@NotNull SimulatorConfiguration configuration) {
      return Simulator.create(configuration);
    }
  };

  public static class Device extends SimulatedBuildDestination.Device {
    public Device() {
      // The no-argument constructor fixes the device type to TV and passes a lazily resolved
      // message pointer as the localized label for the generic device entry.
      super(AMDevice.Type.TV, CidrDebuggerBundle.messagePointer("build.configuration.destination.tvos.device"));
    }

    public Device(@NotNull AMDevice device) {
      super(device);
    }

    @Override
    protected String getIdPrefix() {
      // Distinguishes physical tvOS device ids from simulator ids, which use "appletvsimulator".
      return "appletvos";
    }
  }

  public static class Simulator extends SimulatedBuildDestination.Simulator {
    @NotNull
    public static Simulator create(@NotNull SimulatorConfiguration configuration) {
      // Takes the launch architecture and launch device family from the configuration, not any
      // other architecture or family it may hold.
      return new Simulator(configuration.getName(), configuration.getLaunchArchitecture(), configuration.getUDID(), configuration.getVersion(),
                           configuration.getRuntime(), configuration.getLaunchDeviceFamily(), configuration.getScale());
    }

    public Simulator(String name,
                     ArchitectureValue architecture,
                     String udid,
                     String version,
                     SimulatorRuntime runtime,
                     int deviceFamily,
                     int scale) {
      super(name, architecture, udid, version, runtime, deviceFamily, scale);
    }

    @Override
    public @NlsSafe @NotNull String getDisplayName() {
      // The format is name, a bar, then the tvOS version; for example, name "TV A" and version
      // "2.0" give "TV A | tvOS 2.0".
      @NlsSafe String name = getName() + " | tvOS " + getVersion();
      return name;
    }

    @Override
    protected String getIdPrefix() {
      return "appletvsimulator";
    }
  }
}
