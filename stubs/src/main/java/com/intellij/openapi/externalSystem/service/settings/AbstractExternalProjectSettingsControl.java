// Stand-in for the IDE platform: the settings control of one linked external project (its common part and the
// system's extra controls).
package com.intellij.openapi.externalSystem.service.settings;

import com.intellij.openapi.externalSystem.util.ExternalSystemSettingsControl;
import com.intellij.openapi.externalSystem.util.PaintAwarePanel;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;

public abstract class AbstractExternalProjectSettingsControl<S> implements ExternalSystemSettingsControl<S> {
  private final Project myProject;

  /**
   * The initial settings are dropped in this stub, while the platform's control keeps them for
   * later reads.
   */
  protected AbstractExternalProjectSettingsControl(Project project, S initialSettings) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  protected abstract void fillExtraControls(PaintAwarePanel content, int indentLevel);

  protected abstract boolean isExtraSettingModified();

  protected abstract void resetExtraSettings(boolean isDefaultModuleCreation);

  protected abstract void applyExtraSettings(S settings);

  @Override
  public void fillUi(PaintAwarePanel canvas, int indentLevel) {
    fillExtraControls(canvas, indentLevel);
  }

  @Override
  public void reset() {
    resetExtraSettings(false);
  }

  @Override
  public boolean isModified() {
    return isExtraSettingModified();
  }

  @Override
  public void apply(S settings) {
    applyExtraSettings(settings);
  }

  @Override
  public abstract boolean validate(S settings) throws ConfigurationException;

  @Override
  public void disposeUIResources() {
  }

  @Override
  public void showUi(boolean show) {
  }
}
