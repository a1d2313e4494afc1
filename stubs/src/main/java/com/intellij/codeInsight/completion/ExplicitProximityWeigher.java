// Stand-in for the IDE platform: weighs items by their explicit proximity (higher first).
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class ExplicitProximityWeigher extends CompletionWeigher {
  @Override
  public Comparable weigh(LookupElement element, CompletionLocation location) {
    return element instanceof PrioritizedLookupElement ? ((PrioritizedLookupElement<?>)element).getExplicitProximity() : 0;
  }
}
