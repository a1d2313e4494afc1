// Stand-in for the IDE platform: the id of one external-system task (an import), which knows its project.
package com.intellij.openapi.externalSystem.model.task;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.project.Project;

public class ExternalSystemTaskId {
  private final ProjectSystemId mySystemId;
  private final Project myProject;

  public ExternalSystemTaskId() {
    this(null, null);
  }

  public ExternalSystemTaskId(ProjectSystemId systemId, Project project) {
    mySystemId = systemId;
    myProject = project;
  }

  public ProjectSystemId getProjectSystemId() {
    return mySystemId;
  }

  /** The task's project, or null when it is closed. */
  public Project findProject() {
    return myProject == null || myProject.isDisposed() ? null : myProject;
  }
}
