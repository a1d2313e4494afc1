/*
 * Registers the GoogleTest run configuration kind for Xcode projects. It creates GoogleTest
 * configurations, edits them with the common AppCode settings editor, and offers only command-line
 * tool targets. Its id, name and description are fixed in the constructor, with the texts taken
 * from AppCodeBundle and the JUnit run-configuration icon.
 */
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.execution.AppCodeRunConfiguration;
import com.jetbrains.cidr.execution.AppCodeRunConfigurationSettingsEditor;
import com.jetbrains.cidr.execution.AppCodeRunConfigurationType;
import com.jetbrains.cidr.xcode.model.PBXTarget;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The GoogleTest configurations of an Xcode project: a command-line tool target that runs GoogleTest tests.
 */
public class AppCodeGoogleTestRunConfigurationType extends AppCodeRunConfigurationType {
  public AppCodeGoogleTestRunConfigurationType() {
    super("GoogleTestRunConfiguration", "GoogleTest", AppCodeBundle.message("gtest.configuration.name"),
          AppCodeBundle.message("gtest.configuration.description"), () -> AllIcons.RunConfigurations.Junit);
  }

  @NotNull
  @Override
  protected AppCodeRunConfiguration createRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory) {
    return new AppCodeGoogleTestRunConfiguration(project, factory, "");
  }

  @Override
  public SettingsEditor<? extends AppCodeRunConfiguration> createEditor(@NotNull Project project) {
    // This is the common AppCode configuration editor, typed to GoogleTest configurations and
    // given this type's helper for the project.
    return new AppCodeRunConfigurationSettingsEditor<AppCodeGoogleTestRunConfiguration>(project, getHelper(project));
  }

  /** GoogleTest tests are built into command-line tools. */
  @NotNull
  @Override
  protected List<PBXTarget> selectTargets(@NotNull List<PBXTarget> targets) {
    List<PBXTarget> result = new ArrayList<>();
    for (PBXTarget target : targets) {
      // Null entries are skipped rather than failing, and input order is kept. For example, [app,
      // tool, null, tool2] gives [tool, tool2].
      if (target != null && target.isTool()) {
        result.add(target);
      }
    }
    return result;
  }

  @NotNull
  public static AppCodeGoogleTestRunConfigurationType getInstance() {
    // Looks up the type the platform registered, by class, rather than making a new object.
    return ConfigurationTypeUtil.findConfigurationType(AppCodeGoogleTestRunConfigurationType.class);
  }
}
