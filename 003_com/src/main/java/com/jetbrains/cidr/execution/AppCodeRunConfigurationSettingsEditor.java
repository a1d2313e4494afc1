package com.jetbrains.cidr.execution;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.xcode.model.AppCodeBuildConfiguration;
import com.jetbrains.cidr.xcode.model.AppCodeBuildTarget;
import org.jetbrains.annotations.NotNull;

/**
 * The editor of an Xcode run configuration: target, build configuration and program parameters, from the Xcode
 * targets the configuration's type offers.
 */
public class AppCodeRunConfigurationSettingsEditor<T extends AppCodeRunConfiguration>
  extends CidrRunConfigurationSettingsEditor<AppCodeBuildConfiguration, AppCodeBuildTarget<?>, T, AppCodeBuildConfigurationHelper> {
  public AppCodeRunConfigurationSettingsEditor(@NotNull Project project, @NotNull AppCodeBuildConfigurationHelper helper) {
    super(project, helper);
  }
}
