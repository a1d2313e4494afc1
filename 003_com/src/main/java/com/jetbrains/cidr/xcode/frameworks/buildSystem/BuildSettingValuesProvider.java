package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import com.jetbrains.cidr.xcode.Dictionary;
import org.jetbrains.annotations.NotNull;

/**
 * A level of build settings (platform, SDK, project, target, configuration file) with the values it declares.
 */
public interface BuildSettingValuesProvider {
  @NotNull
  Dictionary getDeclaredBuildSettingValues();
}
