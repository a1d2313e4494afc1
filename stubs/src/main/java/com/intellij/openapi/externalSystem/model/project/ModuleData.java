// Stand-in for the IDE platform: the imported data of one module of an external project.
package com.intellij.openapi.externalSystem.model.project;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;

public class ModuleData {
  private final ProjectSystemId myOwner;
  private final String myExternalName;

  public ModuleData(ProjectSystemId owner, String externalName) {
    myOwner = owner;
    myExternalName = externalName;
  }

  public ModuleData(String id, ProjectSystemId owner, String moduleTypeId, String externalName, String moduleFileDirectoryPath,
                    String externalConfigPath) {
    this(owner, externalName);
  }

  public ProjectSystemId getOwner() {
    return myOwner;
  }

  public String getExternalName() {
    return myExternalName;
  }
}
