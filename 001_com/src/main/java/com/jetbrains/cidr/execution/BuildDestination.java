/*
 * Describes where a build runs: an SDK and a non-empty list of build architectures, with
 * subclasses adding an id, display name, run architecture and any iOS device or simulator.
 * Equality and change detection use only the concrete class, the SDK and the architecture list.
 * The iOS accessors return false or null here unless a subclass overrides them.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.execution.deviceSupport.AMDevice;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.ArchitectureValue;
import com.jetbrains.objc.OCLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BuildDestination {
  @NotNull
  protected final AppleSdk mySdk;
  @NotNull
  protected final List<ArchitectureValue> myBuildArchitectures;

  public BuildDestination(@NotNull AppleSdk sdk, @NotNull List<ArchitectureValue> buildArchitectures) {
    mySdk = sdk;
    // The list is copied and wrapped, so later changes to the caller's list do not change this
    // destination.
    myBuildArchitectures = Collections.unmodifiableList(new ArrayList<ArchitectureValue>(buildArchitectures));
    // An empty list is reported through OCLog's assertion, not by a guaranteed exception.
    OCLog.LOG.assertTrue(!myBuildArchitectures.isEmpty(), "build architectures must be provided");
  }

  @NotNull
  public abstract String getId();

  @NotNull
  public abstract String getDisplayName();

  @NotNull
  public ApplePlatform getPlatform() {
    final ApplePlatform platform = getSdk().getPlatform();
    assert platform != null;
    return platform;
  }

  public String toString() {
    return getId() + ", BuildArchs=" + myBuildArchitectures;
  }

  @NotNull
  public AppleSdk getSdk() {
    final AppleSdk appleSdk = mySdk;
    assert appleSdk != null;
    return appleSdk;
  }

  @NotNull
  public List<ArchitectureValue> getBuildArchitectures() {
    final List<ArchitectureValue> architectures = myBuildArchitectures;
    assert architectures != null;
    return architectures;
  }

  @NotNull
  public abstract ArchitectureValue getRunArchitecture();

  public boolean isIOSDevice() {
    return false;
  }

  @Nullable
  public AMDevice getIOSDevice() {
    return null;
  }

  @NotNull
  public AMDevice getIOSDeviceSafe() throws ExecutionException {
    AMDevice device = getIOSDevice();
    if (device == null) {
      throw new ExecutionException(AppCodeBundle.message("run.deviceNotSelected"));
    }
    assert device != null;
    return device;
  }

  public boolean isIOSSimulator() {
    return false;
  }

  @Nullable
  public IOSBuildDestination.Simulator getIOSSimulator() {
    return null;
  }

  /**
   * A simulator destination is busy while the simulator process runs; a device destination is busy
   * while its device is locked. Anything else, including a device destination without a device, is
   * not busy.
   */
  public boolean isBusy() {
    if (isIOSSimulator()) {
      return IPhoneSimulatorProcessHandler.isRunning();
    }
    else if (isIOSDevice()) {
      AMDevice device = getIOSDevice();
      if (device != null) {
        return device.isLocked();
      }
    }

    return false;
  }

  /**
   * A null argument or a different subclass counts as changed. Otherwise it compares the same
   * fields as equals, so for two non-null values the result is !equals.
   */
  public boolean isConfigurationChanged(@Nullable final BuildDestination that) {
    if (that == null || this.getClass() != that.getClass()) {
      return true;
    }

    return !mySdk.equals(that.mySdk) || !myBuildArchitectures.equals(that.myBuildArchitectures);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final BuildDestination that = (BuildDestination)o;

    // List equality depends on order, so the same architectures in a different order make two
    // destinations unequal.
    if (!myBuildArchitectures.equals(that.myBuildArchitectures)) {
      return false;
    }
    if (!mySdk.equals(that.mySdk)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = mySdk.hashCode();
    result = 31 * result + myBuildArchitectures.hashCode();
    return result;
  }
}
