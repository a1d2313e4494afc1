package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.RunProfile;
import org.jetbrains.annotations.Nullable;

/**
 * A run profile that builds an Xcode target before it runs: gives the build configuration for a destination.
 */
public interface AppCodeRunProfile extends RunProfile {
  @Nullable
  BuildConfiguration getBuildConfiguration(@Nullable BuildDestination destination);
}
