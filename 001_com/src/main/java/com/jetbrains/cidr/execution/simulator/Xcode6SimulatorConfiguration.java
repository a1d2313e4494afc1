/*
 * Represents one simulator device described by a device directory's device.plist, resolving its
 * device type and runtime through the registry state. The device's properties come from two
 * sources: screen and architecture values come from the device type, and the version comes from
 * the runtime. Device families are the intersection of what the device type and the runtime both
 * support. Static sets shared by all readers suppress repeated log lines for unresolved type or
 * runtime ids. COMPARATOR gives a stable display order across parsed configurations.
 */
package com.jetbrains.cidr.execution.simulator;

import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ConcurrentHashSet;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.XCLog;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Xcode6SimulatorConfiguration extends SimulatorConfiguration {
  @NotNull private final String udid;
  @NotNull private final String name;
  @NotNull private final SimulatorDeviceType deviceType;
  @NotNull private final SimulatorRuntime runtime;

  /**
   * Shared across threads by every read call, so each unresolved device type id is logged once
   * until it resolves again; missingRuntimes does the same for runtime ids.
   */
  @NotNull private static final Set<String> missingDeviceTypes = new ConcurrentHashSet<String>();
  @NotNull private static final Set<String> missingRuntimes = new ConcurrentHashSet<String>();

  /**
   * Returns null when the directory has no regular device.plist file, or when either referenced id
   * is unknown to the state. Otherwise it builds a configuration from the UDID, name, deviceType
   * and runtime keys of the plist.
   */
  @Nullable
  public static Xcode6SimulatorConfiguration read(@NotNull File dir, @NotNull SimulatorsRegistry.State state)
    throws InvalidSpecException, IOException {
    final File devicePlist = new File(dir, "device.plist");
    if (!devicePlist.exists() || !devicePlist.isFile()) return null;
    final Plist plist = PlistDriver.readAnyFormat(devicePlist);
    final String udid = plist.getNotNullString("UDID");
    final String name = plist.getNotNullString("name");
    final String deviceTypeId = plist.getNotNullString("deviceType");
    final String runtimeId = plist.getNotNullString("runtime");
    final SimulatorDeviceType deviceType = state.findDeviceType(deviceTypeId);
    final SimulatorRuntime runtime = state.findRuntime(runtimeId);
    // Both misses are checked independently, so one call can log a missing device type and a
    // missing runtime together. Set.add returns false for an id already recorded, which keeps
    // repeat reads silent.
    if (deviceType == null || runtime == null) {
      if (deviceType == null && missingDeviceTypes.add(deviceTypeId)) XCLog.LOG.info("Simulator deviceType not found: " + deviceTypeId);
      if (runtime == null && missingRuntimes.add(runtimeId)) XCLog.LOG.info("Simulator runtime not found: " + runtimeId);
      return null;
    }
    // Clearing the ids after a successful resolve means that if the id later goes missing again,
    // the miss is logged anew rather than staying suppressed forever.
    missingDeviceTypes.remove(deviceTypeId);
    missingRuntimes.remove(runtimeId);
    return new Xcode6SimulatorConfiguration(udid, name, deviceType, runtime);
  }

  public Xcode6SimulatorConfiguration(@NotNull String udid,
                                      @NotNull String name,
                                      @NotNull SimulatorDeviceType deviceType,
                                      @NotNull SimulatorRuntime runtime) {
    this.udid = udid;
    this.name = name;
    this.deviceType = deviceType;
    this.runtime = runtime;
  }

  @Override
  @NotNull
  public String getUDID() {
    return udid;
  }

  @Override
  @NotNull
  public String getName() {
    return name;
  }

  @Override
  @Nullable
  public String getMinRuntimeVersion() {
    return deviceType.getMinRuntimeVersion();
  }

  @Override
  @Nullable
  public String getMaxRuntimeVersion() {
    return deviceType.getMaxRuntimeVersion();
  }

  @Override
  @NotNull
  public String getVersion() {
    return runtime.getVersion();
  }

  @Override
  public int getScale() {
    return deviceType.getScale();
  }

  @Override
  public int getHeight() {
    return deviceType.getHeight();
  }

  @Override
  public Set<Integer> getSupportedDeviceFamilies() {
    // Sorted intersection. For example, device type families {1, 2} and runtime families {1} give
    // {1}. The result is read-only, and the TreeSet copy keeps the device type's own set unchanged
    // by retainAll.
    final SortedSet<Integer> set = new TreeSet<Integer>(deviceType.getSupportedDeviceFamilies());
    set.retainAll(runtime.getSupportedDeviceFamilies());
    return Collections.unmodifiableSet(set);
  }

  @Override
  public List<ArchitectureValue> getSupportedArchitectures() {
    return deviceType.getSupportedArchitectures();
  }

  @Override
  @Nullable
  public ArchitectureValue getRunArchitectureIfCompatible(@NotNull Collection<Integer> applicationDeviceFamilies,
                                                          @NotNull Collection<ArchitectureValue> applicationArchitectures) {
    // A runtime that cannot run on the current host OS version makes the device incompatible for
    // every application, so this check comes before the family and architecture matching in the
    // superclass.
    if (!isVersionBetween(SystemInfo.OS_VERSION, runtime.getMinHostVersion(), runtime.getMaxHostVersion())) return null;

    return super.getRunArchitectureIfCompatible(applicationDeviceFamilies, applicationArchitectures);
  }

  @NotNull
  public SimulatorDeviceType getDeviceType() {
    return deviceType;
  }

  @NotNull
  public SimulatorRuntime getRuntime() {
    return runtime;
  }

  @Override
  public String toString() {
    return "SimulatorConfiguration{" +
           "myUDID='" + udid + '\'' +
           ", myName='" + name + '\'' +
           ", myDeviceType=" + deviceType +
           ", myRuntime=" + runtime +
           '}';
  }

  @Override
  public boolean equals(Object o) {
    // Exact class match, so a subclass instance never equals this one even with identical fields.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Xcode6SimulatorConfiguration that = (Xcode6SimulatorConfiguration)o;

    if (!deviceType.equals(that.deviceType)) return false;
    if (!name.equals(that.name)) return false;
    if (!runtime.equals(that.runtime)) return false;
    if (!udid.equals(that.udid)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals, which keeps equal configurations hashing alike.
    int result = udid.hashCode();
    result = 31 * result + name.hashCode();
    result = 31 * result + deviceType.hashCode();
    result = 31 * result + runtime.hashCode();
    return result;
  }

  /**
   * Orders by launch device family, then by runtime version (newest first), then by launch architecture, then by name.
   */
  public static final Comparator<Xcode6SimulatorConfiguration> COMPARATOR = new Comparator<Xcode6SimulatorConfiguration>() {
    public int compare(Xcode6SimulatorConfiguration simulatorConfiguration1,
                       Xcode6SimulatorConfiguration simulatorConfiguration2) {

      // The family difference is a plain subtraction of two ints, so a smaller launch family sorts
      // first.
      int diff = (simulatorConfiguration1.getLaunchDeviceFamily() - simulatorConfiguration2.getLaunchDeviceFamily());
      if (diff != 0) return diff;

      // Negation puts newer runtimes first. For example, comparing "8.1" with "9.0" yields a
      // negative value, which becomes positive, so the "9.0" configuration comes first.
      diff = -StringUtil.compareVersionNumbers(simulatorConfiguration1.getRuntime().getVersion(),
                                               simulatorConfiguration2.getRuntime().getVersion());
      if (diff != 0) return diff;

      diff = (simulatorConfiguration1.getLaunchArchitecture().getType().compareTo(simulatorConfiguration2.getLaunchArchitecture().getType()));
      if (diff != 0) return diff;

      diff = (simulatorConfiguration1.getName().compareToIgnoreCase(simulatorConfiguration2.getName()));
      if (diff != 0) return diff;

      return 0;
    }
  };
}
