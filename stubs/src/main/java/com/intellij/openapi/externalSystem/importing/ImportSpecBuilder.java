// Stand-in for the IDE platform: builds the parameters of one external-system import.
package com.intellij.openapi.externalSystem.importing;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.service.execution.ProgressExecutionMode;
import com.intellij.openapi.project.Project;

public class ImportSpecBuilder {
  private final Project myProject;
  private final ProjectSystemId mySystemId;
  private ProjectResolverPolicy myPolicy;
  private ProgressExecutionMode myMode = ProgressExecutionMode.IN_BACKGROUND_ASYNC;

  public ImportSpecBuilder(Project project, ProjectSystemId id) {
    myProject = project;
    mySystemId = id;
  }

  public ImportSpecBuilder projectResolverPolicy(ProjectResolverPolicy policy) {
    myPolicy = policy;
    return this;
  }

  public ImportSpecBuilder use(ProgressExecutionMode mode) {
    myMode = mode;
    return this;
  }

  public ImportSpec build() {
    return new ImportSpec(myProject, mySystemId, myPolicy, myMode);
  }
}
