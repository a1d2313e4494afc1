// Stand-in for the IDE platform: the settings page of an external build system: its system-wide control made for the
// system's settings (ExternalSystemApiUtil.getSettings), filled into the page, reset, validated and applied as the page
// is; the linked projects' controls (no fields of their own here) are not shown.
package com.intellij.openapi.externalSystem.service.settings;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.util.ExternalSystemSettingsControl;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;

import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil;
import com.intellij.openapi.externalSystem.util.PaintAwarePanel;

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

  private ExternalSystemSettingsControl<SystemSettings> mySystemSettingsControl;

  @SuppressWarnings("unchecked")
  private SystemSettings getSettings() {
    return (SystemSettings)ExternalSystemApiUtil.getSettings(myProject, myExternalSystemId);
  }

  @Override
  public JComponent createComponent() {
    PaintAwarePanel panel = new PaintAwarePanel();
    mySystemSettingsControl = createSystemSettingsControl(getSettings());
    if (mySystemSettingsControl != null) mySystemSettingsControl.fillUi(panel, 0);
    return panel;
  }

  @Override
  public void reset() {
    if (mySystemSettingsControl != null) mySystemSettingsControl.reset();
  }

  @Override
  public boolean isModified() {
    return mySystemSettingsControl != null && mySystemSettingsControl.isModified();
  }

  /**
   * Unlike the platform's page, which also validates and applies each linked project's control,
   * apply here touches only the system-wide control.
   */
  @Override
  public void apply() throws ConfigurationException {
    if (mySystemSettingsControl == null) return;
    SystemSettings settings = getSettings();
    mySystemSettingsControl.validate(settings);
    mySystemSettingsControl.apply(settings);
  }

  @Override
  public void disposeUIResources() {
    if (mySystemSettingsControl != null) mySystemSettingsControl.disposeUIResources();
    mySystemSettingsControl = null;
  }
}
