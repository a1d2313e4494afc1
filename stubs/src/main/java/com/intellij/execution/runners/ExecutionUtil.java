// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;

public class ExecutionUtil {
  /** A builder for running the settings with the executor, or null when no registered runner can run them. */
  public static ExecutionEnvironmentBuilder createEnvironment(Executor executor, RunnerAndConfigurationSettings settings) {
    return ExecutionEnvironmentBuilder.createOrNull(executor, settings);
  }
}
