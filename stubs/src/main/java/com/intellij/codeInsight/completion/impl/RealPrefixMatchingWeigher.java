// Stand-in for the IDE platform: prefers items that match the typed prefix exactly as typed (case included).
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementWeigher;
import com.intellij.codeInsight.lookup.WeighingContext;

public class RealPrefixMatchingWeigher extends LookupElementWeigher {
  public RealPrefixMatchingWeigher() {
    super("prefix", false, true);
  }

  @Override
  public Comparable weigh(LookupElement element, WeighingContext context) {
    String prefix = context.itemPattern(element);
    return element.getLookupString().startsWith(prefix) ? 0 : 1;
  }
}
