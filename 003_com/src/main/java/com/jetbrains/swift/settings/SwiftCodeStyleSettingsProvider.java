/*
 * Registers SwiftCodeStyleSettings with the platform for the Swift language. It creates one
 * options object per settings container and builds the settings page that edits them.
 */
package com.jetbrains.swift.settings;

import com.intellij.application.options.CodeStyleAbstractConfigurable;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.lang.Language;
import com.intellij.openapi.options.Configurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.jetbrains.swift.SwiftLanguage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftCodeStyleSettingsProvider extends CodeStyleSettingsProvider {
  @Override
  public @Nullable CustomCodeStyleSettings createCustomSettings(@NotNull CodeStyleSettings settings) {
    return new SwiftCodeStyleSettings(settings);
  }

  @Override
  public @NotNull Configurable createSettingsPage(@NotNull CodeStyleSettings settings, @NotNull CodeStyleSettings originalSettings) {
    // The page title comes from getConfigurableDisplayName, and the anonymous configurable only
    // adds the help topic and the panel.
    return new CodeStyleAbstractConfigurable(settings, originalSettings, getConfigurableDisplayName()) {
      @Override
      public @NotNull String getHelpTopic() {
        return "Code_Style._Swift";
      }

      @Override
      protected @NotNull CodeStyleAbstractPanel createPanel(@NotNull CodeStyleSettings settings) {
        // Gives the Swift main panel both the configurable's current settings and the settings
        // passed to createPanel.
        return new SwiftCodeStyleMainPanel(getCurrentSettings(), settings);
      }
    };
  }

  @Nullable
  @Override
  public Language getLanguage() {
    return SwiftLanguage.INSTANCE;
  }
}
