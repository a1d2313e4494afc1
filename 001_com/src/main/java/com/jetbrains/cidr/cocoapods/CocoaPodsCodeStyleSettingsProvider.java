/*
 * Adds a CocoaPods entry to the code style settings by building a settings page that reuses the
 * Ruby code style panel. The page title comes from getConfigurableDisplayName, and the page
 * carries a fixed help topic id.
 */
package com.jetbrains.cidr.cocoapods;

import com.intellij.application.options.CodeStyleAbstractConfigurable;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.openapi.options.Configurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider;
import com.jetbrains.cidr.AppCodeBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.settings.RubyCodeStyleMainPanel;

public class CocoaPodsCodeStyleSettingsProvider extends CodeStyleSettingsProvider {
  @NotNull
  @Override
  public Configurable createSettingsPage(CodeStyleSettings settings, CodeStyleSettings originalSettings) {
    return new CodeStyleAbstractConfigurable(settings, originalSettings, getConfigurableDisplayName()) {
      @Override
      protected CodeStyleAbstractPanel createPanel(final CodeStyleSettings settings) {
        // getCurrentSettings belongs to the enclosing configurable, which was built from the
        // settings given to createSettingsPage. The Ruby panel receives both those and the
        // settings passed to createPanel.
        return new RubyCodeStyleMainPanel(getCurrentSettings(), settings);
      }

      @Nullable
      @Override
      public String getHelpTopic() {
        return "Code_Style_CocoaPods";
      }
    };
  }

  @Nullable
  @Override
  public String getConfigurableDisplayName() {
    return AppCodeBundle.message("cocoapods.code.style.name");
  }
}
