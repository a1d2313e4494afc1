package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import com.jetbrains.apple.sdk.ArchitectureValue;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Helpers over sets of architectures. */
public final class ArchitectureValues {
  private ArchitectureValues() {
  }

  /**
   * The architectures a simulator build of the given valid architectures uses: those a Mac runs (device-only ones
   * such as armv7 or arm64e are dropped); when none is left, the host's architecture.
   */
  @NotNull
  public static Set<ArchitectureValue> getSimulatorBuildArchs(@NotNull Set<ArchitectureValue> validArchs) {
    Set<ArchitectureValue> result = new LinkedHashSet<>();
    for (ArchitectureValue arch : validArchs) {
      if (arch == ArchitectureValue.arm64e || arch == ArchitectureValue.armv7) continue;
      if (ArchitectureValue.KNOWN_HOST_ARCHS.contains(arch)) result.add(arch);
    }
    if (result.isEmpty()) result.add(ArchitectureValue.HOST_ARCH);
    return Collections.unmodifiableSet(result);
  }
}
