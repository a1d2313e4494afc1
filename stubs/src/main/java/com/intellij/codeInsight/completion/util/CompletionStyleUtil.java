// Stand-in for the IDE platform: the code style that applies where a completion item is inserted.
package com.intellij.codeInsight.completion.util;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

public final class CompletionStyleUtil {
  private CompletionStyleUtil() {
  }

  /** The language settings of the file the item goes into. */
  public static CommonCodeStyleSettings getCodeStyleSettings(InsertionContext context) {
    return CodeStyle.getLanguageSettings(context.getFile());
  }
}
