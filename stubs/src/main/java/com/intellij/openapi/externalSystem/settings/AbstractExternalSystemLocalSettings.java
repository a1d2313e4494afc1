// Stand-in for the IDE platform's external-system import: per-project local (not shared) state of an external system.
package com.intellij.openapi.externalSystem.settings;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractExternalSystemLocalSettings<S extends AbstractExternalSystemLocalSettings.State> {
  private final ProjectSystemId myExternalSystemId;
  private final Project myProject;
  protected S state;

  protected AbstractExternalSystemLocalSettings(ProjectSystemId externalSystemId, Project project, S state) {
    myExternalSystemId = externalSystemId;
    myProject = project;
    this.state = state;
  }

  public ProjectSystemId getExternalSystemId() {
    return myExternalSystemId;
  }

  public Project getProject() {
    return myProject;
  }

  public S getState() {
    return state;
  }

  public void loadState(S state) {
    this.state = state;
  }

  public static class State {
    /** Modification stamps of the linked projects' files, by path. */
    public Map<String, Long> modificationStamps = new HashMap<>();
  }
}
