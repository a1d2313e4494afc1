/*
 * Plugs Swift into the platform's code style settings. createCustomSettings gives each
 * CodeStyleSettings container its own SwiftCodeStyleSettings, and createSettingsPage builds a
 * configurable whose panel is the platform's tabbed language panel for SwiftLanguage. The page
 * title is the language display name, and the priority places the page among the key language
 * settings.
 */
package com.jetbrains.swift.settings;

import com.intellij.application.options.CodeStyleAbstractConfigurable;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.application.options.TabbedLanguageCodeStylePanel;
import com.intellij.openapi.options.Configurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.intellij.psi.codeStyle.DisplayPriority;
import com.jetbrains.swift.SwiftLanguage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftCodeStyleSettingsProvider extends CodeStyleSettingsProvider {
  @Nullable
  public CustomCodeStyleSettings createCustomSettings(final CodeStyleSettings settings) {
    return new SwiftCodeStyleSettings(settings);
  }

  @NotNull
  public Configurable createSettingsPage(CodeStyleSettings settings, CodeStyleSettings originalSettings) {
    // The anonymous configurable passes both settings objects through to the platform and uses
    // getConfigurableDisplayName() as the page title.
    return new CodeStyleAbstractConfigurable(settings, originalSettings, getConfigurableDisplayName()) {
      @Nullable
      public String getHelpTopic() {
        // This is the help topic id the platform resolves when help is requested on this page.
        return "Code_Style._Swift";
      }

      @Override
      protected CodeStyleAbstractPanel createPanel(CodeStyleSettings settings) {
        return new TabbedLanguageCodeStylePanel(SwiftLanguage.INSTANCE, getCurrentSettings(), settings) {}; 
      }
    };
  }

  public DisplayPriority getPriority() {
    return DisplayPriority.KEY_LANGUAGE_SETTINGS;
  }

  public String getConfigurableDisplayName() {
    return SwiftLanguage.INSTANCE.getDisplayName();
  }
}
