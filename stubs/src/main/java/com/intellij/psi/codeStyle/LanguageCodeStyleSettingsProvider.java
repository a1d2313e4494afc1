// Stand-in for the IDE platform: a language's code style: sample texts, defaults and shown options per page.
package com.intellij.psi.codeStyle;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.lang.Language;

public abstract class LanguageCodeStyleSettingsProvider extends CodeStyleSettingsProvider {
  public enum SettingsType { BLANK_LINES_SETTINGS, SPACING_SETTINGS, WRAPPING_AND_BRACES_SETTINGS, INDENT_SETTINGS, COMMENTER_SETTINGS, LANGUAGE_SPECIFIC }

  @Override
  public abstract Language getLanguage();

  public void customizeSettings(CodeStyleSettingsCustomizable consumer, SettingsType settingsType) {
  }

  protected void customizeDefaults(CommonCodeStyleSettings commonSettings, CommonCodeStyleSettings.IndentOptions indentOptions) {
  }

  public IndentOptionsEditor getIndentOptionsEditor() {
    return null;
  }

  public CommonCodeStyleSettings getDefaultCommonSettings() {
    // Made without a language, unlike the platform's, which ties these defaults to getLanguage().
    CommonCodeStyleSettings s = new CommonCodeStyleSettings();
    customizeDefaults(s, s.getIndentOptions());
    return s;
  }
}
