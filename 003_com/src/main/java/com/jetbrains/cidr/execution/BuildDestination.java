/*
 * Describes where a build goes: an Apple SDK plus an immutable, non-empty set of build
 * architectures. Subclasses supply the id, the display name and the run architecture, and may
 * expose a device or a simulator. Equality and change detection look only at the concrete class,
 * the SDK and the build architectures. The nested factory hands iOS and tvOS work to their own
 * factories and creates macOS destinations directly.
 */
package com.jetbrains.cidr.execution;

import com.google.common.collect.ImmutableSet;
import com.intellij.execution.ExecutionException;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.execution.deviceSupport.AMDevice;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.model.Destination;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BuildDestination implements Destination {
  @NotNull protected final AppleSdk mySdk;
  @NotNull protected final Set<ArchitectureValue> myBuildArchitectures;

  /**
   * One-element placeholder that createMacDestinations uses when it receives an empty architecture
   * set.
   */
  @NotNull protected static final Set<ArchitectureValue> FALLBACK_BUILD_ARCHS = ImmutableSet.of(new ArchitectureValue(""));

  public BuildDestination(@NotNull final AppleSdk sdk, @NotNull final Collection<ArchitectureValue> buildArchitectures) {
    mySdk = sdk;
    // The immutable copy shields the destination from later changes to the caller's collection and
    // collapses duplicates before the emptiness check, so a collection of arm64 twice becomes one
    // element and passes.
    myBuildArchitectures = ImmutableSet.copyOf(buildArchitectures);
    OCLog.LOG.assertTrue(!myBuildArchitectures.isEmpty(), "build architectures must be provided");
  }

  @NotNull @NonNls
  public abstract String getId();

  @NotNull @Nls
  public abstract String getDisplayName();

  @NotNull
  public ApplePlatform getPlatform() {
    return getSdk().getPlatform();
  }

  @Override
  public String toString() {
    return getId() + ", BuildArchitectures=" + myBuildArchitectures;
  }

  @Override
  @NotNull
  public AppleSdk getSdk() {
    return mySdk;
  }

  @Override
  @NotNull
  public Set<ArchitectureValue> getBuildArchitectures() {
    return myBuildArchitectures;
  }

  @NotNull
  public abstract ArchitectureValue getRunArchitecture();

  public boolean isDevice() {
    return false;
  }

  @Nullable
  public AMDevice getDevice() {
    return null;
  }

  @NotNull
  public AMDevice getDeviceSafe() throws ExecutionException {
    AMDevice device = getDevice();
    if (device == null) {
      throw new ExecutionException(AppCodeBundle.message("run.deviceNotSelected", getSdk().getPlatform().getDisplayName()));
    }
    return device;
  }

  public boolean isSimulator() {
    return false;
  }

  @Nullable
  public SimulatedBuildDestination.Simulator getSimulator() {
    return null;
  }

  /**
   * A simulator counts as busy while its process is running, and a device counts as busy while it
   * is locked. Subclasses that return true from isSimulator must also return a non-null simulator,
   * or requireNonNull throws.
   */
  public boolean isBusy() {
    if (isSimulator()) {
      return AppleSimpleSimulatorProcessHandler.isRunning(Objects.requireNonNull(getSimulator()));
    }
    if (isDevice()) {
      final AMDevice device = getDevice();
      if (device != null) {
        return device.isLocked();
      }
    }
    return false;
  }

  /**
   * Returns true for null or for a different concrete class. Otherwise only the SDK and the build
   * architectures are compared, so two destinations that differ only in run architecture report no
   * change.
   */
  public boolean isConfigurationChanged(@Nullable final BuildDestination oldDest) {
    if (oldDest == null || getClass() != oldDest.getClass()) {
      return true;
    }

    return !mySdk.equals(oldDest.mySdk) || !myBuildArchitectures.equals(oldDest.myBuildArchitectures);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final BuildDestination that = (BuildDestination)o;

    if (!myBuildArchitectures.equals(that.myBuildArchitectures)) return false;
    if (!mySdk.equals(that.mySdk)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = mySdk.hashCode();
    // Combines the same two fields that equals compares, so equal destinations hash alike.
    result = 31 * result + myBuildArchitectures.hashCode();
    return result;
  }

  static final class Factory implements Destination.Factory<BuildDestination> {
    static final Factory INSTANCE = new Factory();

    @Override
    @NotNull
    public DeviceFactory<BuildDestination> iOS() {
      return IOSBuildDestination.FACTORY;
    }

    @Override
    @NotNull
    public DeviceFactory<BuildDestination> tvOS() {
      return TVOSBuildDestination.FACTORY;
    }

    @Override
    public void createMacDestinations(@NotNull final Collection<BuildDestination> result,
                                      @NotNull AppleSdk sdk,
                                      @NotNull Set<ArchitectureValue> buildArchs) {
      // Substituting the placeholder keeps the constructor's non-empty check satisfied when no
      // architectures are configured.
      if (buildArchs.isEmpty()) {
        buildArchs = FALLBACK_BUILD_ARCHS;
      }
      Set<ArchitectureValue> runArchs = AppCodeBuildConfigurationHelper.hostRunArchs(buildArchs);
      // One macOS destination is made per host run architecture, and all of them share the same
      // build architecture set.
      for (ArchitectureValue runArch : runArchs) {
        result.add(new MacOSBuildDestination(sdk, buildArchs, runArch));
      }
    }
  }
}
