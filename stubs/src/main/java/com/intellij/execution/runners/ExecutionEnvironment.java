// Stand-in for the IDE platform: one run of a run profile: executor, runner, target and project.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds the executor, runner, profile, target, project and runner settings of one run, fixed at
 * construction, plus a settable callback and execution id; assignNewExecutionId draws from one
 * counter shared by all instances, so assigned ids start at 1 and increase.
 */
public class ExecutionEnvironment extends UserDataHolderBase {
  private static final AtomicLong ourIds = new AtomicLong();
  private final Executor myExecutor;
  private final ProgramRunner<?> myRunner;
  private final RunProfile myRunProfile;
  private final ExecutionTarget myTarget;
  private final Project myProject;
  private final RunnerSettings myRunnerSettings;
  private long myExecutionId;
  private ProgramRunner.Callback myCallback;

  public ExecutionEnvironment() {
    this(null, null, null, null, null, null);
  }

  public ExecutionEnvironment(Executor executor, ProgramRunner<?> runner, RunProfile runProfile, ExecutionTarget target,
                              Project project, RunnerSettings runnerSettings) {
    myExecutor = executor;
    myRunner = runner;
    myRunProfile = runProfile;
    myTarget = target;
    myProject = project;
    myRunnerSettings = runnerSettings;
  }

  public Executor getExecutor() {
    return myExecutor;
  }

  public ProgramRunner<?> getRunner() {
    return myRunner;
  }

  public RunProfile getRunProfile() {
    return myRunProfile;
  }

  public ExecutionTarget getExecutionTarget() {
    return myTarget;
  }

  public Project getProject() {
    return myProject;
  }

  /** The settings (configuration in the run list) the environment was made from: none, it is made from a profile here. */
  public com.intellij.execution.RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() {
    return null;
  }

  public RunnerSettings getRunnerSettings() {
    return myRunnerSettings;
  }

  public ProgramRunner.Callback getCallback() {
    return myCallback;
  }

  public void setCallback(ProgramRunner.Callback callback) {
    myCallback = callback;
  }

  public long getExecutionId() {
    return myExecutionId;
  }

  public void setExecutionId(long executionId) {
    myExecutionId = executionId;
  }

  public long assignNewExecutionId() {
    myExecutionId = ourIds.incrementAndGet();
    return myExecutionId;
  }
}
