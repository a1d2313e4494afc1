// Stand-in for the IDE platform: adds custom code style settings and a settings page.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;

public abstract class CodeStyleSettingsProvider {
  public static final ExtensionPointName<CodeStyleSettingsProvider> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.codeStyleSettingsProvider");

  public CustomCodeStyleSettings createCustomSettings(CodeStyleSettings settings) {
    return null;
  }

  public Configurable createSettingsPage(CodeStyleSettings settings, CodeStyleSettings modelSettings) {
    return null;
  }

  public CodeStyleConfigurable createConfigurable(CodeStyleSettings settings, CodeStyleSettings modelSettings) {
    Configurable c = createSettingsPage(settings, modelSettings);
    return c instanceof CodeStyleConfigurable ? (CodeStyleConfigurable)c : null;
  }

  public String getConfigurableDisplayName() {
    Language language = getLanguage();
    return language == null ? null : language.getDisplayName();
  }

  public boolean hasSettingsPage() {
    return true;
  }

  public Language getLanguage() {
    return null;
  }
}
