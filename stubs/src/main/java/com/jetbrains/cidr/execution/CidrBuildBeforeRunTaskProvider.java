// Stand-in for the C-family engine: the Build step a C-family run configuration runs before it starts (its task is
// made for a configuration; executing it builds the configuration's build configuration).
package com.jetbrains.cidr.execution;

import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.DataContext;

public abstract class CidrBuildBeforeRunTaskProvider {
  /** The Build step of a run configuration. */
  public static final class BuildBeforeRunTask extends BeforeRunTask<BuildBeforeRunTask> {
  }

  public BeforeRunTask<?> createTask(RunConfiguration runConfiguration) {
    return new BuildBeforeRunTask();
  }

  public abstract boolean executeTask(DataContext context, RunConfiguration configuration, ExecutionEnvironment env, BeforeRunTask task);

  public boolean canExecuteTask(RunConfiguration configuration, BeforeRunTask task) {
    return true;
  }
}
