// Stand-in for the IDE platform: the settings page of an external build system (its system-wide control and one
// control per linked project); there are no settings dialogs in this host.
package com.intellij.openapi.externalSystem.service.settings;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.util.ExternalSystemSettingsControl;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

public abstract class AbstractExternalSystemConfigurable<ProjectSettings, L, SystemSettings> implements SearchableConfigurable {
  private final Project myProject;
  private final ProjectSystemId myExternalSystemId;

  protected AbstractExternalSystemConfigurable(Project project, ProjectSystemId externalSystemId) {
    myProject = project;
    myExternalSystemId = externalSystemId;
  }

  public Project getProject() {
    return myProject;
  }

  @Override
  public String getDisplayName() {
    return myExternalSystemId.getReadableName();
  }

  public String getHelpTopic() {
    return null;
  }

  protected abstract ProjectSettings newProjectSettings();

  protected abstract ExternalSystemSettingsControl<ProjectSettings> createProjectSettingsControl(ProjectSettings settings);

  protected abstract ExternalSystemSettingsControl<SystemSettings> createSystemSettingsControl(SystemSettings settings);

  @Override
  public JComponent createComponent() {
    return null;
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
  }
}
