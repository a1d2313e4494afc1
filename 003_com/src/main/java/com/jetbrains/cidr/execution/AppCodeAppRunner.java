package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultRunExecutor;

/**
 * The program runner of Xcode run configurations: runs an {@link AppCodeRunConfiguration} with the Run executor, as the
 * engine's runner does; the coverage runner extends it for the Coverage executor.
 */
public class AppCodeAppRunner extends CidrRunner {
  @Override
  public String getRunnerId() {
    return "AppCodeAppRunner";
  }

  @Override
  public boolean canRun(String executorId, RunProfile profile) {
    return DefaultRunExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof AppCodeRunConfiguration;
  }
}
