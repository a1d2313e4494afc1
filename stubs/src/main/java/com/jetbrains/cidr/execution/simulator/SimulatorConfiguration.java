// Stand-in for the C-family engine's older simulator layer: one simulator device (its screen, device families,
// architectures and OS version come from the subclass).
package com.jetbrains.cidr.execution.simulator;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.apple.sdk.ArchitectureValue;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public abstract class SimulatorConfiguration {
  public abstract String getUDID();

  public abstract String getName();

  public abstract String getMinRuntimeVersion();

  public abstract String getMaxRuntimeVersion();

  public abstract String getVersion();

  public abstract int getScale();

  public abstract int getHeight();

  public abstract Set<Integer> getSupportedDeviceFamilies();

  public abstract List<ArchitectureValue> getSupportedArchitectures();

  /** The first device family the simulator supports (0 when none). */
  public int getLaunchDeviceFamily() {
    Set<Integer> families = getSupportedDeviceFamilies();
    return families.isEmpty() ? 0 : families.iterator().next();
  }

  /** The first architecture the simulator runs (the host's when none is listed). */
  public ArchitectureValue getLaunchArchitecture() {
    List<ArchitectureValue> architectures = getSupportedArchitectures();
    return architectures.isEmpty() ? ArchitectureValue.HOST_ARCH : architectures.get(0);
  }

  /** The first of the simulator's architectures the application has, when they share a device family; else null. */
  public ArchitectureValue getRunArchitectureIfCompatible(Collection<Integer> applicationDeviceFamilies,
                                                          Collection<ArchitectureValue> applicationArchitectures) {
    if (getSupportedDeviceFamilies().stream().noneMatch(applicationDeviceFamilies::contains)) return null;
    for (ArchitectureValue each : getSupportedArchitectures()) {
      if (applicationArchitectures.contains(each)) return each;
    }
    return null;
  }

  /** Whether the version lies between the bounds (each bound included; a null bound does not limit). */
  protected static boolean isVersionBetween(String version, String min, String max) {
    return (min == null || StringUtil.compareVersionNumbers(version, min) >= 0) &&
           (max == null || StringUtil.compareVersionNumbers(version, max) <= 0);
  }
}
