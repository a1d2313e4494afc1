// Stand-in for the C-family engine: the editor of a run configuration's target, build configuration and program
// parameters (a target combo box, the parameters panel and the subclass's extra rows).
package com.jetbrains.cidr.execution;

import com.intellij.execution.ui.CommonProgramParametersPanel;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.GridBag;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.GridBagLayout;

public abstract class CidrRunConfigurationSettingsEditor<BC extends CidrBuildConfiguration, TARGET extends CidrBuildTarget<BC>,
  CONFIGURATION extends CidrRunConfiguration<BC, TARGET>, BCH extends CidrBuildConfigurationHelper<BC, TARGET>>
  extends SettingsEditor<CONFIGURATION> {
  protected final Project myProject;
  protected final BCH myConfigHelper;
  protected CommonProgramParametersPanel myCommonProgramParameters;
  private JComboBox<TARGET> myTargetsCombo;

  protected CidrRunConfigurationSettingsEditor(Project project, BCH configHelper) {
    myProject = project;
    myConfigHelper = configHelper;
  }

  protected CommonProgramParametersPanel createProgramParametersPanel() {
    return new CommonProgramParametersPanel();
  }

  protected void createAdditionalControls(JPanel panel, GridBag g) {
  }

  protected void onTargetSelected(TARGET target) {
  }

  @SuppressWarnings("unchecked")
  protected TARGET getSelectedTarget() {
    return myTargetsCombo == null ? null : (TARGET)myTargetsCombo.getSelectedItem();
  }

  @Override
  protected JComponent createEditor() {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBag g = new GridBag();
    myTargetsCombo = new JComboBox<>();
    for (TARGET each : myConfigHelper.getTargets()) myTargetsCombo.addItem(each);
    myTargetsCombo.addActionListener(e -> onTargetSelected(getSelectedTarget()));
    panel.add(myTargetsCombo, g.nextLine().next());
    myCommonProgramParameters = createProgramParametersPanel();
    panel.add(myCommonProgramParameters, g.nextLine().next().coverLine());
    createAdditionalControls(panel, g);
    return panel;
  }

  @Override
  protected void resetEditorFrom(CONFIGURATION configuration) {
    if (myCommonProgramParameters != null) {
      myCommonProgramParameters.setProgramParameters(configuration.getProgramParameters());
      myCommonProgramParameters.setWorkingDirectory(configuration.getWorkingDirectory());
    }
    if (myTargetsCombo != null) {
      myTargetsCombo.setSelectedItem(myConfigHelper.findTarget(
        configuration.getTargetAndConfigurationData() == null ? null : configuration.getTargetAndConfigurationData().target));
    }
  }

  @Override
  protected void applyEditorTo(CONFIGURATION configuration) throws ConfigurationException {
    if (myCommonProgramParameters != null) {
      configuration.setProgramParameters(myCommonProgramParameters.getProgramParameters());
      configuration.setWorkingDirectory(myCommonProgramParameters.getWorkingDirectory());
    }
    TARGET target = getSelectedTarget();
    if (target != null) {
      BC configuration0 = myConfigHelper.getDefaultConfiguration(target);
      configuration.setTargetAndConfigurationData(new BuildTargetAndConfigurationData(target, configuration0));
    }
  }
}
