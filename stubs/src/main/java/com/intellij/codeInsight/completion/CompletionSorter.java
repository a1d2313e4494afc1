// Stand-in for the IDE platform: the weighers that order completion items.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.completion.impl.CompletionSorterImpl;
import com.intellij.codeInsight.lookup.LookupElementWeigher;

public abstract class CompletionSorter {
  public abstract CompletionSorter weighBefore(String beforeId, LookupElementWeigher... weighers);

  public abstract CompletionSorter weighAfter(String afterId, LookupElementWeigher... weighers);

  public abstract CompletionSorter weigh(LookupElementWeigher weigher);

  public static CompletionSorter emptySorter() {
    return new CompletionSorterImpl(java.util.Collections.emptyList());
  }

}
