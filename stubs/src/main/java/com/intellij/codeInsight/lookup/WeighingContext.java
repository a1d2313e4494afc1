// Stand-in for the IDE platform: what a weigher may ask about the running completion.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.PrefixMatcher;

public interface WeighingContext {
  String itemPattern(LookupElement element);

  PrefixMatcher itemMatcher(LookupElement item);
}
