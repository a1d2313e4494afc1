/*
 * Builds the effective settings by copying an optional base provider's settings first and then the
 * subclass's own, so a key present in both takes the subclass's value. The result is computed on
 * first request and cached.
 */
package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import com.jetbrains.cidr.xcode.Dictionary;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BuildSettingValuesProviderWithBase implements BuildSettingValuesProvider {
  /**
   * Marked volatile so that a dictionary written by one thread is seen fully by others.
   */
  private volatile Dictionary cachedSettings;

  @Override
  @NotNull
  public Dictionary getDeclaredBuildSettingValues() {
    if (cachedSettings == null) {
      final BuildSettingValuesProvider base = getBase();
      final Dictionary settings;
      if (base == null) {
        // With no base, the subclass's dictionary itself is cached and returned.
        settings = getSettings();
      }
      else {
        settings = new Dictionary();
        // Recurses into the base, which may have a base of its own.
        settings.putAll(base.getDeclaredBuildSettingValues());
        settings.putAll(getSettings());
      }
      cachedSettings = settings;
    }
    return cachedSettings;
  }

  @Nullable
  protected abstract BuildSettingValuesProvider getBase();

  @NotNull
  protected abstract Dictionary getSettings();
}
