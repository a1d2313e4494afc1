// Stand-in for the IDE platform: the imported data of one linked external project.
package com.intellij.openapi.externalSystem.model;

public class ExternalProjectInfo {
  private final ProjectSystemId mySystemId;
  private final String myExternalProjectPath;

  public ExternalProjectInfo(ProjectSystemId systemId, String externalProjectPath) {
    mySystemId = systemId;
    myExternalProjectPath = externalProjectPath;
  }

  public ProjectSystemId getProjectSystemId() {
    return mySystemId;
  }

  public String getExternalProjectPath() {
    return myExternalProjectPath;
  }
}
