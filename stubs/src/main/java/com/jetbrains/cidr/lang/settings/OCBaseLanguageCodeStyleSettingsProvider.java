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

}
