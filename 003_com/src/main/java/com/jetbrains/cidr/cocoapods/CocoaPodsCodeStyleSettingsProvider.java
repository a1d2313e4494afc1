/*
 * Registers a CocoaPods entry in the code style settings that reuses Ruby's code style UI and
 * settings. The settings page is an anonymous configurable whose panel is the Ruby main panel, and
 * the custom settings it contributes are a Ruby code style settings object, so the page edits Ruby
 * options under the CocoaPods name.
 */
package com.jetbrains.cidr.cocoapods;

import com.intellij.application.options.CodeStyleAbstractConfigurable;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.openapi.options.Configurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.settings.RubyCodeStyleMainPanel;
import org.jetbrains.plugins.ruby.settings.RubyCodeStyleSettings;

public class CocoaPodsCodeStyleSettingsProvider extends CodeStyleSettingsProvider {
  @NotNull
  @Override
  public Configurable createSettingsPage(@NotNull CodeStyleSettings settings, @NotNull CodeStyleSettings originalSettings) {
    return new CodeStyleAbstractConfigurable(settings, originalSettings, getConfigurableDisplayName()) {
      @Override
      @NotNull
      protected CodeStyleAbstractPanel createPanel(@NotNull final CodeStyleSettings settings) {
        // The Ruby panel receives both the configurable's current settings and the settings passed
        // to this factory method.
        return new RubyCodeStyleMainPanel(getCurrentSettings(), settings);
      }

      public String getHelpTopic() {
        return "Code_Style_CocoaPods";
      }
    };
  }

  @Nullable
  public String getConfigurableDisplayName() {
    return "CocoaPods";
  }

  @Nullable
  public CustomCodeStyleSettings createCustomSettings(@NotNull CodeStyleSettings settings) {
    // Built from the given settings container, this is Ruby's own custom settings class rather
    // than a CocoaPods-specific set.
    return new RubyCodeStyleSettings(settings);
  }
}
