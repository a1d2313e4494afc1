// Stand-in for the IDE platform: prefers items whose name starts with the typed prefix.
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementWeigher;
import com.intellij.codeInsight.lookup.WeighingContext;

public class PreferStartMatching extends LookupElementWeigher {
  public PreferStartMatching() {
    super("middleMatching", false, true);
  }

  @Override
  public Comparable weigh(LookupElement element, WeighingContext context) {
    return !context.itemMatcher(element).isStartMatch(element);
  }
}
