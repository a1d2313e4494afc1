// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution;

import com.intellij.util.messages.Topic;

public abstract class ExecutionManager {
  public static final Topic<ExecutionListener> EXECUTION_TOPIC = Topic.create("configuration executed", ExecutionListener.class);

  private static final ExecutionManager INSTANCE = new ExecutionManager() {
  };

  public static ExecutionManager getInstance(com.intellij.openapi.project.Project project) {
    return INSTANCE;
  }

  /** Runs the environment's profile: its state is asked for and executed (no run console in this host). */
  public void restartRunProfile(com.intellij.execution.runners.ExecutionEnvironment environment) {
    try {
      com.intellij.execution.configurations.RunProfileState state =
        environment.getRunProfile().getState(environment.getExecutor(), environment);
      if (state != null) state.execute(environment.getExecutor(), environment.getRunner());
    }
    catch (ExecutionException e) {
      com.intellij.openapi.diagnostic.Logger.getInstance(ExecutionManager.class).warn(e);
    }
  }
}
