// Stand-in for the IDE platform: the code insight message bundle.
package com.intellij.codeInsight;

import com.intellij.DynamicBundle;

public final class CodeInsightBundle extends DynamicBundle {
  private static final CodeInsightBundle INSTANCE = new CodeInsightBundle();

  private CodeInsightBundle() {
    super("messages.CodeInsightBundle");
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
