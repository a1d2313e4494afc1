// Stand-in for the IDE platform: the imported data of one linked external project.
package com.intellij.openapi.externalSystem.model;

public class ExternalProjectInfo {
  private final ProjectSystemId mySystemId;
  private final String myExternalProjectPath;

  private final DataNode<?> myExternalProjectStructure;

  public ExternalProjectInfo(ProjectSystemId systemId, String externalProjectPath) {
    this(systemId, externalProjectPath, null);
  }

  public ExternalProjectInfo(ProjectSystemId systemId, String externalProjectPath, DataNode<?> externalProjectStructure) {
    mySystemId = systemId;
    myExternalProjectPath = externalProjectPath;
    myExternalProjectStructure = externalProjectStructure;
  }

  /** The imported project data (null when none was imported). */
  public DataNode<?> getExternalProjectStructure() {
    return myExternalProjectStructure;
  }

  public ProjectSystemId getProjectSystemId() {
    return mySystemId;
  }

  public String getExternalProjectPath() {
    return myExternalProjectPath;
  }
}
