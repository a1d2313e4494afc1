// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;

public class ExecutionUtil {
  /** Tells the user a run could not start (the host logs it as an error with the task's name). */
  public static void handleExecutionError(com.intellij.openapi.project.Project project, String toolWindowId, String taskName,
                                          com.intellij.execution.ExecutionException e) {
    com.intellij.openapi.diagnostic.Logger.getInstance(ExecutionUtil.class).warn("Cannot run " + taskName + ": " + e.getMessage());
  }

  /** A builder for running the settings with the executor, or null when no registered runner can run them. */
  public static ExecutionEnvironmentBuilder createEnvironment(Executor executor, RunnerAndConfigurationSettings settings) {
    return ExecutionEnvironmentBuilder.createOrNull(executor, settings);
  }
}
