// Stand-in for the C-family engine: the base of a C-family language's code style provider: its language, and the page
// samples read by the subclass (spaces, wrapping, blanklines, indents, commenter).
package com.jetbrains.cidr.lang.settings;

import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;

public abstract class OCBaseLanguageCodeStyleSettingsProvider extends LanguageCodeStyleSettingsProvider {
  private final Language myLanguage;

  protected OCBaseLanguageCodeStyleSettingsProvider(Language language) {
    myLanguage = language;
  }

  @Override
  public Language getLanguage() {
    return myLanguage;
  }

  protected abstract String getCodeSampleContent(String fileNameWithoutExt);

  public String getCodeSample(SettingsType settingsType) {
    switch (settingsType) {
      case SPACING_SETTINGS: return getCodeSampleContent("spaces");
      case WRAPPING_AND_BRACES_SETTINGS: return getCodeSampleContent("wrapping");
      case BLANK_LINES_SETTINGS: return getCodeSampleContent("blanklines");
      case COMMENTER_SETTINGS: return getCodeSampleContent("commenter");
      default: return getCodeSampleContent("indents");
    }
  }
}
