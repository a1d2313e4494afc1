/*
 * Declares lookups of build targets of type T and their build configurations, including defaults
 * and searches by target data or name; each single-result lookup may return null.
 */
package com.jetbrains.cidr.execution;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CidrBuildConfigurationHelper<T extends CidrTarget> {
  @NotNull
  List<T> getTargets();

  @Nullable
  T getDefaultTarget();

  /**
   * The result is never null, even when the target passed in is null.
   */
  @NotNull
  List<? extends CidrBuildConfiguration> getConfigurations(@Nullable final T target);

  @Nullable
  CidrBuildConfiguration getDefaultConfiguration(@Nullable final T target);

  @Nullable
  T findTarget(@Nullable final BuildTargetData targetData);

  @Nullable
  T findFirstSuitableTarget(@Nullable final String targetName);

  @Nullable
  CidrBuildConfiguration findConfiguration(@Nullable final T target, @Nullable final String configurationName);
}
