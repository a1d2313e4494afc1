// Stand-in for the IDE platform: weighs items by their grouping (higher first).
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class GroupingWeigher extends CompletionWeigher {
  @Override
  public Comparable weigh(LookupElement element, CompletionLocation location) {
    return element instanceof PrioritizedLookupElement ? ((PrioritizedLookupElement<?>)element).getGrouping() : 0;
  }
}
