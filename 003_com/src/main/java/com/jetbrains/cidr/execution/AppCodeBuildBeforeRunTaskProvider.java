/*
 * Builds the selected build configuration before an AppCode run starts. It resolves the build
 * destination from the environment's execution target, gets the matching build configuration,
 * prepares app extension debug info, and only then runs the build. Tasks are created for, and run
 * on, AppCode run configurations alone.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.DataContext;
import com.jetbrains.cidr.execution.build.runners.CidrBuildConfigurationProjectTaskUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeBuildBeforeRunTaskProvider extends CidrBuildBeforeRunTaskProvider {
  @Override
  public boolean executeTask(@NotNull DataContext context,
                             @NotNull RunConfiguration configuration,
                             @NotNull final ExecutionEnvironment env, @NotNull BeforeRunTask task) {
    // Yields null when the execution target is not an AppCode target, and that null is passed on
    // unchanged.
    final BuildDestination buildDestination = AppCodeExecutionTarget.getDestination(env.getExecutionTarget());
    // The cast throws ClassCastException for configurations that are not AppCodeRunProfile
    // instances.
    final BuildConfiguration buildConfiguration = ((AppCodeRunProfile)configuration).getBuildConfiguration(buildDestination);
    // Short-circuit order means extensions are configured only once a build configuration exists;
    // if either step fails, the task reports failure without building.
    if (buildConfiguration == null ||
        !ApplicationExtensionDebugInfoConfigurator.configureAppExtensionsIfNeeded(configuration, buildDestination)) {
      return false;
    }
    return CidrBuildConfigurationProjectTaskUtil.build(buildConfiguration, env, context);
  }

  @Override
  @Nullable
  public BeforeRunTask<?> createTask(@NotNull RunConfiguration runConfiguration) {
    // Other run configuration types get no build task at all.
    return runConfiguration instanceof AppCodeRunConfiguration ? super.createTask(runConfiguration) : null;
  }

  @Override
  public boolean canExecuteTask(@NotNull RunConfiguration configuration, @NotNull BeforeRunTask task) {
    return configuration instanceof AppCodeRunConfiguration;
  }
}
