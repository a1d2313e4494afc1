// Stand-in for the C-family engine: the "Executable" row of a run configuration editor (another target's product).
package com.jetbrains.cidr.execution;

import com.intellij.openapi.project.Project;
import com.intellij.util.ui.GridBag;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class CidrRunConfigurationExecutableEditor<BC extends CidrBuildConfiguration, TARGET extends CidrBuildTarget<BC>,
  CONFIGURATION extends CidrRunConfiguration<BC, TARGET>, BCH extends CidrBuildConfigurationHelper<BC, TARGET>> {
  private final Project myProject;
  private final BCH myConfigHelper;
  private final boolean myShowProjectNames;
  private final JComboBox<Object> myExecutableCombo = new JComboBox<>();

  public CidrRunConfigurationExecutableEditor(Project project, BCH configHelper, boolean showProjectNames) {
    myProject = project;
    myConfigHelper = configHelper;
    myShowProjectNames = showProjectNames;
  }

  public void createAdditionalControls(JPanel panel, GridBag g) {
    panel.add(myExecutableCombo, g.nextLine().next().coverLine());
  }

  public void onTargetSelected(TARGET target) {
    myExecutableCombo.removeAllItems();
    if (target != null) myExecutableCombo.addItem(target);
    for (TARGET each : myConfigHelper.getRunTargets()) if (each != target) myExecutableCombo.addItem(each);
  }

  /**
   * This method and applyEditorTo are empty in this stub, so the executable row neither shows nor
   * stores the configuration's executable, unlike the engine's editor.
   */
  public void resetEditorFrom(CONFIGURATION configuration) {
  }

  public void applyEditorTo(CONFIGURATION configuration) {
  }
}
