package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import org.jetbrains.annotations.NotNull;

/** Gives the resolved build settings of one target and configuration (or of the project's configuration). */
public interface BuildSettingsProvider {
  @NotNull
  BuildSetting getBuildSetting(@NotNull String settingName);
}
