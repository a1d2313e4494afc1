// Stand-in for the IDE platform: the execution targets (devices, simulators, ...) a run configuration can run on
// (`com.intellij.executionTargetProvider`).
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.List;

public abstract class ExecutionTargetProvider {
  public abstract List<ExecutionTarget> getTargets(Project project, RunConfiguration configuration);
}
