// Stand-in for the IDE platform: the code style settings that apply to a file.
package com.intellij.application.options;

import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

public final class CodeStyle {
  private static final CommonCodeStyleSettings DEFAULT_LANGUAGE_SETTINGS = new CommonCodeStyleSettings();

  private CodeStyle() {
  }

  /** The language settings of the file's language; here one shared default set. */
  public static CommonCodeStyleSettings getLanguageSettings(PsiFile file) {
    return DEFAULT_LANGUAGE_SETTINGS;
  }
}
