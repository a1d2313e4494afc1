/*
 * Edits an application run configuration by adding an executable editor below the inherited
 * controls and forwarding target selection, reset and apply to it after the base class handles
 * each. It swaps in a Cidr program-parameters panel and, on each target change, sets the
 * visibility of that panel's own components from whether the target builds for macOS. The
 * executable editor exists only once createAdditionalControls has run, so the later callbacks rely
 * on that order.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ui.CommonProgramParametersPanel;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.GridBag;
import com.jetbrains.cidr.ui.CidrProgramParametersPanel;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.model.AppCodeBuildConfiguration;
import com.jetbrains.cidr.xcode.model.AppCodeBuildTarget;
import com.jetbrains.cidr.xcode.model.XCBuildSettings;

import java.util.Optional;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeAppRunConfigurationSettingsEditor
  extends AppCodeRunConfigurationSettingsEditor<AppCodeAppRunConfiguration> {

  /**
   * Created in createAdditionalControls; the target, reset and apply callbacks dereference it
   * without a null check, so calling them before the controls are built throws a
   * NullPointerException.
   */
  private CidrRunConfigurationExecutableEditor<AppCodeBuildConfiguration, AppCodeBuildTarget<?>, AppCodeAppRunConfiguration, AppCodeBuildConfigurationHelper> myExecutableEditor;

  public AppCodeAppRunConfigurationSettingsEditor(@NotNull Project project, @NotNull AppCodeBuildConfigurationHelper helper) {
    super(project, helper);
  }

  @Override
  @NotNull
  protected CommonProgramParametersPanel createProgramParametersPanel() {
    return new CidrProgramParametersPanel();
  }

  @Override
  protected void createAdditionalControls(final JPanel panel, GridBag g) {
    super.createAdditionalControls(panel, g);

    // The flag tells the executable editor whether the helper's targets come from more than one
    // project.
    myExecutableEditor =
      new CidrRunConfigurationExecutableEditor<>(myProject, myConfigHelper, myConfigHelper.hasTargetsInSeveralProjects());
    myExecutableEditor.createAdditionalControls(panel, g);
  }

  /**
   * Null targets and targets without build configurations count as non-Mac.
   */
  private static boolean isMacTarget(@Nullable AppCodeBuildTarget<?> target) {
    if (target == null) {
      return false;
    }

    // Only the first build configuration is checked, so a target whose configurations use
    // different SDKs is judged by whichever comes first.
    final Optional<AppCodeBuildConfiguration> first = target.getBuildConfigurations().stream().findFirst();
    if (first.isEmpty()) {
      return false;
    }

    final XCBuildSettings rawBuildSettings = XCBuildSettings.getRawBuildSettings(first.get().getBuildConfiguration());
    final AppleSdk appleSdk = rawBuildSettings.getBaseSdk();
    // A null base SDK gives false even if Mac Catalyst is supported; otherwise an iOS SDK with
    // Catalyst support gives true, and an iOS SDK without it gives false.
    return appleSdk != null && (rawBuildSettings.isMacCatalystSupported() || appleSdk.isMacOS());
  }

  @Override
  protected void onTargetSelected(@Nullable AppCodeBuildTarget<?> target) {
    super.onTargetSelected(target);

    ((CidrProgramParametersPanel)myCommonProgramParameters).setOwnComponentsVisibility(isMacTarget(target));
    myExecutableEditor.onTargetSelected(target);
  }

  @Override
  protected void resetEditorFrom(@NotNull AppCodeAppRunConfiguration runConfiguration) {
    super.resetEditorFrom(runConfiguration);

    myExecutableEditor.resetEditorFrom(runConfiguration);
  }

  @Override
  protected void applyEditorTo(@NotNull AppCodeAppRunConfiguration runConfiguration) throws ConfigurationException {
    super.applyEditorTo(runConfiguration);

    myExecutableEditor.applyEditorTo(runConfiguration);
  }
}
