/*
 * Wraps a BuildDestination as an IDE execution target so that destinations can be picked in the
 * run target list. Its id, display name and SDK come straight from the destination, and its group
 * label comes from the platform type. Readiness depends on whether a device destination has a
 * connected device. The static getDestination helpers unwrap a generic ExecutionTarget; one
 * returns null and the other throws an ExecutionException with a message.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.configurations.RunConfiguration;
import com.jetbrains.apple.sdk.ExecutionTargetWithAppleSdk;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfigurationBase;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeExecutionTarget extends ExecutionTarget implements ExecutionTargetWithAppleSdk {
  /**
   * The single source for every value this target reports.
   */
  @NotNull private final BuildDestination myDestination;

  public AppCodeExecutionTarget(@NotNull BuildDestination destination) {
    myDestination = destination;
  }

  @NotNull
  @Override
  public String getId() {
    return myDestination.getId();
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return myDestination.getDisplayName();
  }

  @Override
  @Nullable
  public @Nls String getGroupName() {
    // The three simulator kinds and macOS each get their own group, and every other platform type
    // falls to the default branch.
    return switch (myDestination.getPlatform().getType()) {
      case IOS_SIMULATOR -> AppCodeBundle.message("build.destination.group.ios.simulators");
      case TVOS_SIMULATOR -> AppCodeBundle.message("build.destination.group.tvos.simulators");
      case WATCH_SIMULATOR -> AppCodeBundle.message("build.destination.group.watchos.simulators");
      case MACOS -> AppCodeBundle.message("build.destination.group.macs");
      default -> {
        // A device destination with no concrete device attached goes in the build group; any other
        // case, such as a real device, goes in the devices group.
        if (myDestination.isDevice() && myDestination.getDevice() == null) {
          yield AppCodeBundle.message("build.destination.group.build");
        } else {
          yield AppCodeBundle.message("build.destination.group.devices");
        }
      }
    };
  }

  @Override
  public Icon getIcon() {
    // No icon is supplied for these targets.
    return null;
  }

  @Override
  public boolean canRun(@NotNull RunConfiguration configuration) {
    // Swift Package Manager configurations can also run on AppCode destinations.
    return configuration instanceof AppCodeRunConfiguration || configuration instanceof SwiftPackageManagerRunConfigurationBase;
  }

  @Override
  public boolean isReady() {
    // Because && binds tighter than ||, non-device destinations are always ready, while a device
    // destination needs both a device and a live connection; a device whose isConnected is false
    // makes this false.
    return !myDestination.isDevice() || myDestination.getDevice() != null && myDestination.getDevice().isConnected();
  }

  @NotNull
  public BuildDestination getDestination() {
    return myDestination;
  }

  @Nullable
  public static BuildDestination getDestination(@Nullable ExecutionTarget target) {
    // Other target types and null both give null, so callers must handle a missing destination.
    return target instanceof AppCodeExecutionTarget ? ((AppCodeExecutionTarget)target).myDestination : null;
  }

  @NotNull
  public static BuildDestination getDestinationSafe(@Nullable ExecutionTarget target) throws ExecutionException {
    if (target instanceof AppCodeExecutionTarget) {
      return ((AppCodeExecutionTarget)target).myDestination;
    }
    if (target == null) {
      throw new ExecutionException(AppCodeBundle.message("run.destinationNotSelected"));
    }
    throw new ExecutionException(AppCodeBundle.message("run.destinationNotSupported", target.getDisplayName()));
  }

  @Override
  public @NotNull AppleSdk getSdk() {
    return myDestination.getSdk();
  }
}
