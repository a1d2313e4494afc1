// Stand-in for the IDE platform: weighs prioritized items by their priority (higher first).
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class PriorityWeigher extends CompletionWeigher {
  @Override
  public Comparable weigh(LookupElement element, CompletionLocation location) {
    return element instanceof PrioritizedLookupElement ? ((PrioritizedLookupElement<?>)element).getPriority() : 0.0;
  }
}
