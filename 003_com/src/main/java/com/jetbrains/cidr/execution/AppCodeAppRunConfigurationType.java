/*
 * Registers the Apple application run configuration type, which builds AppCodeAppRunConfiguration
 * instances and their settings editor. It offers every target except the unit-test targets that
 * the OCUnit configuration type claims, and it stays usable and editable while indexing is in
 * progress.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.PossiblyDumbAware;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.CidrBundle;
import com.jetbrains.cidr.execution.testing.unit.AppCodeOCUnitRunConfigurationType;
import com.jetbrains.cidr.xcode.model.PBXTarget;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class AppCodeAppRunConfigurationType extends AppCodeRunConfigurationType implements PossiblyDumbAware {
  public AppCodeAppRunConfigurationType() {
    super("AppleRunConfiguration", "Application", CidrBundle.message("run.configuration.name"),
          CidrBundle.message("run.configuration.description"),
          () -> AllIcons.RunConfigurations.Application);
  }

  @Override
  @NotNull
  protected AppCodeRunConfiguration createRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory) {
    return new AppCodeAppRunConfiguration(project, factory, "");
  }

  @Override
  public SettingsEditor<? extends AppCodeRunConfiguration> createEditor(@NotNull Project project) {
    // The editor receives this project's helper, which later supplies its targets and the
    // several-projects flag.
    return new AppCodeAppRunConfigurationSettingsEditor(project, getHelper(project));
  }

  @Override
  @NotNull
  protected List<PBXTarget> selectTargets(@NotNull List<PBXTarget> all) {
    // The list is copied first so the caller's list is left unchanged by the removal.
    List<PBXTarget> result = new ArrayList<>(all);
    // removeAll drops every occurrence of each unit-test target, so from [App, AppTests] only
    // [App] is left.
    result.removeAll(AppCodeOCUnitRunConfigurationType.getUnitTestTargets(result));
    return result;
  }

  @Override
  public String getHelpTopic() {
    return "reference.dialogs.rundebug.AppleRunConfiguration";
  }

  @NotNull
  public static AppCodeAppRunConfigurationType getInstance() {
    // Looks up the registered instance rather than constructing a new one.
    return ConfigurationTypeUtil.findConfigurationType(AppCodeAppRunConfigurationType.class);
  }

  @Override
  public boolean isDumbAware() {
    // Together with isEditableInDumbMode, this keeps the configuration type available and editable
    // during indexing.
    return true;
  }

  @Override
  protected boolean isEditableInDumbMode() {
    return true;
  }
}
