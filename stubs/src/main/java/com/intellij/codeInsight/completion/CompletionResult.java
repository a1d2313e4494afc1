// Stand-in for the IDE platform: one completion item with the matcher it was accepted by.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class CompletionResult {
  private final LookupElement element;
  private final PrefixMatcher matcher;

  public CompletionResult(LookupElement element, PrefixMatcher matcher) {
    this.element = element;
    this.matcher = matcher;
  }

  /**
   * The sorter is dropped in this stub, while the platform keeps it with the result.
   */
  public static CompletionResult wrap(LookupElement element, PrefixMatcher matcher, CompletionSorter sorter) {
    return matcher.prefixMatches(element) ? new CompletionResult(element, matcher) : null;
  }

  public LookupElement getLookupElement() { return element; }
  public PrefixMatcher getPrefixMatcher() { return matcher; }
  public boolean isStartMatch() { return matcher.isStartMatch(element); }

}
