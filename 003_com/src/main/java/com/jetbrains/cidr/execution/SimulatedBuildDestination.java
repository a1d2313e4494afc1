/*
 * Builds and describes run destinations for Apple SDKs. Each destination pairs an SDK and its
 * build architectures with one run target, which is a device or a simulator, and with the
 * architecture that target runs. Id, display name and the device and simulator queries are taken
 * from the wrapped run target. The nested Factory gets matching devices from AMDeviceManager and
 * simulator configurations from SimulatorsRegistry. It picks a run architecture for each one and
 * leaves building the concrete objects to subclasses through abstract hooks.
 */
package com.jetbrains.cidr.execution;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.execution.deviceSupport.AMDevice;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceManager;
import com.jetbrains.cidr.execution.simulatorSupport.SimulatorConfiguration;
import com.jetbrains.cidr.execution.simulatorSupport.SimulatorRuntime;
import com.jetbrains.cidr.execution.simulatorSupport.SimulatorsRegistry;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.model.Destination;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Destination state is the base SDK and build architectures plus the run target and run
 * architecture, and equals and hashCode cover all of them.
 */
public abstract class SimulatedBuildDestination extends BuildDestination {
  @NotNull private final RunDestination myRunDestination;
  @NotNull private final ArchitectureValue myRunArchitecture;

  public SimulatedBuildDestination(@NotNull AppleSdk sdk,
                                   @NotNull Collection<ArchitectureValue> buildArchitecture,
                                   @NotNull ArchitectureValue runArchitecture,
                                   @NotNull RunDestination runDestination) {
    super(sdk, buildArchitecture);
    myRunDestination = runDestination;
    myRunArchitecture = runArchitecture;
  }

  @Override
  @NotNull
  public String getId() {
    // The id comes only from the run target, so destinations that differ only in build or run
    // architecture share an id while equals still tells them apart.
    return myRunDestination.getId();
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return myRunDestination.getDisplayName();
  }

  @Override
  @NotNull
  public ArchitectureValue getRunArchitecture() {
    return myRunArchitecture;
  }

  @Override
  public boolean isDevice() {
    return myRunDestination instanceof Device;
  }

  @Override
  @Nullable
  public AMDevice getDevice() {
    // A generic Device built from a type alone returns null here, not the base class result,
    // because the instanceof branch is still taken.
    return myRunDestination instanceof Device ? ((Device)myRunDestination).getDevice() : super.getDevice();
  }

  @Override
  public boolean isSimulator() {
    return myRunDestination instanceof Simulator;
  }

  @Override
  @Nullable
  public Simulator getSimulator() {
    // The cast is safe because the instanceof check comes first; other run targets fall back to
    // the base class answer.
    return myRunDestination instanceof Simulator ? (Simulator)myRunDestination : super.getSimulator();
  }

  @Override
  public String toString() {
    return super.toString() + " | " + myRunArchitecture + " | " + myRunDestination;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Base state is compared first, then the run target and the run architecture.
    if (!super.equals(o)) return false;

    SimulatedBuildDestination that = (SimulatedBuildDestination)o;

    if (!myRunDestination.equals(that.myRunDestination)) return false;
    if (!myRunArchitecture.equals(that.myRunArchitecture)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Uses the same fields as equals in the same order, so equal destinations always hash alike.
    result = 31 * result + myRunDestination.hashCode();
    result = 31 * result + myRunArchitecture.hashCode();
    return result;
  }

  public interface RunDestination {
    @NotNull
    String getId();

    @NotNull
    @Nls
    String getDisplayName();
  }

  /**
   * Holds either one connected device or, with a null device, a generic placeholder for a device
   * type whose name comes from a supplier.
   */
  public abstract static class Device implements RunDestination {
    @Nullable private final AMDevice myDevice;
    @Nullable private final Supplier<@Nls String> myDisplayNameSupplier;
    @NotNull private final AMDevice.Type myType;

    /**
     * The supplier is called again on every getDisplayName call, not once at construction.
     */
    public Device(@NotNull AMDevice.Type type, @NotNull Supplier<@Nls String> displayNameSupplier) {
      myDevice = null;
      myDisplayNameSupplier = displayNameSupplier;
      myType = type;
    }

    public Device(@NotNull AMDevice device) {
      myDevice = device;
      myDisplayNameSupplier = null;
      myType = device.getDeviceType();
    }

    @Override
    @NotNull
    public String getId() {
      // With prefix "P" and device identifier "abc" the id is "P_abc". A generic device gives just
      // "P_", so all generic devices of one subclass share an id whatever their type.
      return getIdPrefix() + "_" + (myDevice != null ? myDevice.getDeviceIdentifier() : "");
    }

    @NonNls
    protected abstract String getIdPrefix();

    @Override
    @NotNull
    public String getDisplayName() {
      // Each constructor sets exactly one of supplier and device, so requireNonNull holds when the
      // supplier is null.
      return myDisplayNameSupplier != null ? myDisplayNameSupplier.get() : Objects.requireNonNull(myDevice).getName();
    }

    @Nullable
    public AMDevice getDevice() {
      return myDevice;
    }

    @Override
    public String toString() {
      // Goes through getDisplayName, so printing a generic device calls its supplier.
      return "Device{myDevice=" + myDevice + ", myDisplayName='" + getDisplayName() + "', myType=" + myType + "}";
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final Device other = (Device)o;

      // The display name supplier is left out, so two generic devices of the same class and type
      // are equal.
      if (!Objects.equals(myDevice, other.myDevice)) return false;
      if (!myType.equals(other.myType)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = myDevice != null ? myDevice.hashCode() : 0;
      result = 31 * result + myType.hashCode();
      return result;
    }
  }

  /**
   * Describes one simulator configuration. The id depends on the UDID alone, while equality uses
   * every field.
   */
  public abstract static class Simulator implements RunDestination {
    @NotNull private final String myName;
    @NotNull private final ArchitectureValue mySimulatedArchitecture;
    @NotNull private final String myUDID;
    @NotNull private final String myVersion;
    @NotNull private final SimulatorRuntime myRuntime;
    /**
     * Device family ID and display scale are plain ints and are compared directly in equals and
     * hashCode.
     */
    private final int mySimulatedDeviceFamilyID;
    private final int myDisplayScale;

    public Simulator(@NotNull String name, @NotNull ArchitectureValue simulatedArchitecture, @NotNull String udid, @NotNull String version,
                     @NotNull SimulatorRuntime runtime, int deviceFamily, int displayScale) {
      myName = name;
      mySimulatedArchitecture = simulatedArchitecture;
      myUDID = udid;
      myVersion = version;
      myRuntime = runtime;
      mySimulatedDeviceFamilyID = deviceFamily;
      myDisplayScale = displayScale;
    }

    @Override
    @NotNull
    public abstract String getDisplayName();

    @Override
    @NotNull
    public String getId() {
      // For example, prefix "S" with UDID "1234" gives "S_1234".
      return getIdPrefix() + "_" + myUDID;
    }

    @NonNls
    protected abstract String getIdPrefix();

    public int getDeviceFamilyID() {
      return mySimulatedDeviceFamilyID;
    }

    public int getDisplayScale() {
      return myDisplayScale;
    }

    @NotNull
    public ArchitectureValue getSimulatedArchitecture() {
      return mySimulatedArchitecture;
    }

    @NotNull
    public String getUDID() {
      return myUDID;
    }

    @Override
    public String toString() {
      return "Simulator{" +
             "myName='" + myName + '\'' +
             ", myArchitecture=" + mySimulatedArchitecture +
             ", myUDID=" + myUDID +
             ", myVersion=" + myVersion +
             ", mySimulatedDeviceFamilyID=" + mySimulatedDeviceFamilyID +
             ", myDisplayScale=" + myDisplayScale +
             '}';
    }

    @NotNull
    @NlsSafe
    public String getName() {
      return myName;
    }

    @NotNull
    public SimulatorRuntime getRuntime() {
      return myRuntime;
    }

    @NotNull
    @NlsSafe
    protected String getVersion() {
      return myVersion;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Simulator simulator = (Simulator)o;

      // The getClass check above makes instances of different subclasses unequal even when all
      // seven fields match.
      if (myDisplayScale != simulator.myDisplayScale) return false;
      if (mySimulatedDeviceFamilyID != simulator.mySimulatedDeviceFamilyID) return false;
      if (!mySimulatedArchitecture.equals(simulator.mySimulatedArchitecture)) return false;
      if (!myName.equals(simulator.myName)) return false;
      if (!myRuntime.equals(simulator.myRuntime)) return false;
      if (!myUDID.equals(simulator.myUDID)) return false;
      if (!myVersion.equals(simulator.myVersion)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = myName.hashCode();
      result = 31 * result + mySimulatedArchitecture.hashCode();
      result = 31 * result + mySimulatedDeviceFamilyID;
      result = 31 * result + myDisplayScale;
      result = 31 * result + myRuntime.hashCode();
      result = 31 * result + myUDID.hashCode();
      result = 31 * result + myVersion.hashCode();
      return result;
    }
  }

  /**
   * Fills a caller-supplied collection with destinations; subclasses only provide the four
   * construction hooks.
   */
  abstract static class Factory implements Destination.DeviceFactory<BuildDestination> {
    @Override
    public final void createDeviceDestinations(
      @NotNull Collection<BuildDestination> result,
      @NotNull AppleSdk sdk,
      @NotNull Set<ArchitectureValue> buildArchs,
      @Nullable String targetVersion,
      @NotNull AMDevice.Type deviceType)
    {
      // Only devices of the requested type that match the target version are considered.
      final List<AMDevice> devices = AMDeviceManager.getInstance().getMatchingDevices(deviceType, targetVersion);

      // Reassigning the parameter changes only the local set, so the caller's set stays as it was.
      if (buildArchs.isEmpty()) buildArchs = BuildDestination.FALLBACK_BUILD_ARCHS;
      final List<String> buildArchIds = ContainerUtil.map(buildArchs, ArchitectureValue::getId);

      // The result may already hold entries, so the count before the loop is what shows whether
      // this call added anything.
      final int sizeBefore = result.size();
      for (AMDevice device : devices) {
        final ArchitectureValue runArch =
          ArchitectureValue.create(AMDeviceManager.getInstance().selectSuitableArchitecture(device, buildArchIds));
        // A device with no architecture suited to the build architectures gets no destination.
        if (runArch != null) {
          result.add(createBuildDestination(sdk, buildArchs, runArch, createDevice(device)));
        }
      }
      // no connected device matched: add a generic destination for the device type
      if (result.size() == sizeBefore) {
        ArchitectureValue runArch = ArchitectureValue.create(AMDeviceManager.selectSuitableFallbackArchitecture(buildArchIds));
        // With no fallback architecture chosen, the first build architecture in the set's
        // iteration order is used.
        if (runArch == null) runArch = buildArchs.iterator().next();
        // Exactly one generic destination is added, built from the device type with no concrete
        // device.
        result.add(createBuildDestination(sdk, buildArchs, runArch, createDevice(deviceType)));
      }
    }

    @Override
    public final void createSimulatorDestinations(
      @NotNull Collection<BuildDestination> result,
      @NotNull AppleSdk sdk,
      @NotNull Set<ArchitectureValue> buildArchs,
      @Nullable String targetVersion,
      @NotNull Set<Integer> supportedFamilies,
      int defaultFamily) {
      if (buildArchs.isEmpty()) buildArchs = BuildDestination.FALLBACK_BUILD_ARCHS;

      // Simulators run on the host, so run architectures are derived from the build set, and
      // HOST_ARCH is the default when none can be derived.
      Set<ArchitectureValue> runArchs = AppCodeBuildConfigurationHelper.hostRunArchs(buildArchs);
      if (runArchs.isEmpty()) runArchs = Collections.singleton(ArchitectureValue.HOST_ARCH);

      for (SimulatorConfiguration simConfig : SimulatorsRegistry.getInstance().getConfigurations()) {
        // For example, a configuration at version "14.0" with target "15.0" compares below zero
        // and is skipped.
        if (StringUtil.compareVersionNumbers(simConfig.getVersion(), targetVersion) < 0) continue;

        // A configuration yields a run architecture only when it fits the supported families and
        // the run architectures; otherwise it is skipped.
        final ArchitectureValue runArch = simConfig.getRunArchitectureIfCompatible(supportedFamilies, runArchs);
        if (runArch != null) {
          result.add(createBuildDestination(sdk, buildArchs, runArch, createSimulator(simConfig)));
        }
      }
    }

    /**
     * Called once for each accepted device, fallback device type or simulator configuration, with
     * the build architectures after fallback substitution.
     */
    protected abstract BuildDestination createBuildDestination(
      @NotNull AppleSdk sdk,
      @NotNull Collection<ArchitectureValue> buildArchitecture,
      @NotNull ArchitectureValue runArchitecture,
      @NotNull RunDestination runDestination);

    protected abstract Simulator createSimulator(@NotNull SimulatorConfiguration simConfig);

    /**
     * Used for each connected device that has a suitable architecture.
     */
    protected abstract Device createDevice(@NotNull AMDevice device);

    /**
     * Used only for the single generic destination added when no connected device produced one.
     */
    protected abstract Device createDevice(AMDevice.@NotNull Type deviceType);
  }
}
