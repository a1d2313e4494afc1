/*
 * Describes a macOS build destination: the superclass holds the SDK and the architectures to
 * build, and this class adds the single architecture to run. That run architecture feeds the id,
 * the display name, equality and hashing, so two destinations that differ only in run architecture
 * count as distinct.
 */
package com.jetbrains.cidr.execution;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.system.CpuArch;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.ArchitectureType;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class MacOSBuildDestination extends BuildDestination {
  @NotNull
  private final ArchitectureValue myRunArchitecture;

  public MacOSBuildDestination(@NotNull AppleSdk sdk,
                               @NotNull Collection<ArchitectureValue> buildArchitectures,
                               @NotNull ArchitectureValue runArchitecture) {
    super(sdk, buildArchitectures);
    myRunArchitecture = runArchitecture;
  }

  @Override
  @NotNull
  public String getId() {
    // A null variant becomes empty, and the underscore is added only for a non-empty one: variant
    // "v" with run id "a" gives "macos_v_a", and no variant gives "macos_a".
    String sdkVariantSuffix = StringUtil.notNullize(mySdk.getVariant());
    if (!sdkVariantSuffix.isEmpty()) {
      sdkVariantSuffix += "_";
    }
    return "macos_" + sdkVariantSuffix + myRunArchitecture.getId();
  }

  @Override
  public @NotNull String getDisplayName() {
    String result = AppCodeBundle.message("build.configuration.destination.mac");
    if (myRunArchitecture.getType() == ArchitectureType.PPC) {
      result += " " + AppCodeBundle.message("execution.ppc");
    }
    if (mySdk.isMacCatalyst()) {
      result += " " + AppCodeBundle.message("execution.mac.catalyst");
    }
    // This checks the host CPU running the IDE, so the same destination shows the Rosetta suffix
    // only on arm64 hosts.
    if (CpuArch.isArm64() && myRunArchitecture.getType() == ArchitectureType.X86_64) {
      result += " " + AppCodeBundle.message("execution.mac.rosetta");
    }
    return result;
  }

  @Override
  @NotNull
  public ArchitectureValue getRunArchitecture() {
    return myRunArchitecture;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // The inherited SDK and build-architecture state must match before the run architecture is
    // compared.
    if (!super.equals(o)) return false;

    MacOSBuildDestination that = (MacOSBuildDestination)o;

    if (!myRunArchitecture.equals(that.myRunArchitecture)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Adds the run architecture to the superclass hash, matching the fields that equals compares.
    int result = super.hashCode();
    result = 31 * result + myRunArchitecture.hashCode();
    return result;
  }
}
