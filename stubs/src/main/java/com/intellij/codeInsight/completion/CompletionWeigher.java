// Stand-in for the IDE platform: orders completion items by a comparable weight.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public abstract class CompletionWeigher {
  public abstract Comparable weigh(LookupElement element, CompletionLocation location);
}
