// Stand-in for the IDE platform: the imported data of the project's linked external projects.
package com.intellij.openapi.externalSystem.service.project;

import com.intellij.openapi.externalSystem.model.ExternalProjectInfo;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.service.project.manage.ProjectDataManagerImpl;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public interface ProjectDataManager {
  static ProjectDataManager getInstance() {
    return ProjectDataManagerImpl.getInstance();
  }

  Collection<ExternalProjectInfo> getExternalProjectsData(Project project, ProjectSystemId systemId);
}
