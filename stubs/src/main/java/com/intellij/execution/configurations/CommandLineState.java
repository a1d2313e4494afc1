// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution.configurations;

import com.intellij.execution.runners.ExecutionEnvironment;

/**
 * Here execute returns null; the IDE's starts the process.
 */
public abstract class CommandLineState implements RunProfileState {
  private final ExecutionEnvironment myEnvironment;

  protected CommandLineState(ExecutionEnvironment environment) {
    myEnvironment = environment;
  }

  public com.intellij.execution.configurations.RunnerSettings getRunnerSettings() {
    return myEnvironment.getRunnerSettings();
  }

  public ExecutionEnvironment getEnvironment() {
    return myEnvironment;
  }
}
