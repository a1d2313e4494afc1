// Stand-in for the IDE platform: completion helpers (the dummy identifier inserted at the caret).
package com.intellij.codeInsight.completion;

public final class CompletionUtil {
  private CompletionUtil() {
  }

  public static final String DUMMY_IDENTIFIER = "IntellijIdeaRulezzz ";
  public static final String DUMMY_IDENTIFIER_TRIMMED = "IntellijIdeaRulezzz";
}
