// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

public final class ExecutionEnvironmentBuilder {
  private final Project myProject;
  private final Executor myExecutor;
  private RunProfile myRunProfile;
  private ProgramRunner<?> myRunner;
  private ExecutionTarget myTarget;

  public ExecutionEnvironmentBuilder(Project project, Executor executor) {
    myProject = project;
    myExecutor = executor;
  }

  public ExecutionEnvironmentBuilder runProfile(RunProfile runProfile) {
    myRunProfile = runProfile;
    return this;
  }

  public ExecutionEnvironmentBuilder runner(ProgramRunner<?> runner) {
    myRunner = runner;
    return this;
  }

  public ExecutionEnvironmentBuilder target(ExecutionTarget target) {
    myTarget = target;
    return this;
  }

  public ExecutionEnvironment build() {
    return new ExecutionEnvironment(myExecutor, myRunner, myRunProfile, myTarget, myProject, null);
  }

  /**
   * Only the settings' configuration is kept, unlike the platform, whose environment also keeps
   * the settings themselves and their runner settings.
   */
  public static ExecutionEnvironmentBuilder createOrNull(Executor executor, RunnerAndConfigurationSettings settings) {
    ProgramRunner<?> runner = ProgramRunner.getRunner(executor.getId(), settings.getConfiguration());
    if (runner == null) return null;
    return new ExecutionEnvironmentBuilder(settings.getConfiguration().getProject(), executor)
      .runProfile(settings.getConfiguration()).runner(runner);
  }
}
