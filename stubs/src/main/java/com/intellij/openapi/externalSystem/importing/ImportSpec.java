// Stand-in for the IDE platform: the parameters of one external-system import.
package com.intellij.openapi.externalSystem.importing;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.service.execution.ProgressExecutionMode;
import com.intellij.openapi.project.Project;

public final class ImportSpec {
  private final Project myProject;
  private final ProjectSystemId mySystemId;
  private final ProjectResolverPolicy myPolicy;
  private final ProgressExecutionMode myMode;

  ImportSpec(Project project, ProjectSystemId systemId, ProjectResolverPolicy policy, ProgressExecutionMode mode) {
    myProject = project;
    mySystemId = systemId;
    myPolicy = policy;
    myMode = mode;
  }

  public Project getProject() { return myProject; }

  public ProjectSystemId getExternalSystemId() { return mySystemId; }

  public ProjectResolverPolicy getProjectResolverPolicy() { return myPolicy; }

  public ProgressExecutionMode getProgressExecutionMode() { return myMode; }
}
