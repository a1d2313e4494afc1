// Stand-in for the IDE platform: whether a single completion item is inserted or the list shown.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public abstract class AutoCompletionDecision {
  public static final AutoCompletionDecision SHOW_LOOKUP = new AutoCompletionDecision() {};
  public static final AutoCompletionDecision CLOSE_LOOKUP = new AutoCompletionDecision() {};

}
