// Stand-in for the IDE platform: the imported data of an external project (owner system, name, paths).
package com.intellij.openapi.externalSystem.model.project;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;

public class ProjectData {
  private final ProjectSystemId myOwner;
  private final String myExternalName;

  public ProjectData(ProjectSystemId owner, String externalName, String ideProjectFileDirectoryPath, String linkedExternalProjectPath) {
    myOwner = owner;
    myExternalName = externalName;
  }

  public ProjectSystemId getOwner() {
    return myOwner;
  }

  public String getExternalName() {
    return myExternalName;
  }
}
