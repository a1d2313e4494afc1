// Stand-in for the IDE platform: orders completion items by how often they were chosen (no statistics kept here).
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.Classifier;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.util.ProcessingContext;

public class StatisticsWeigher extends CompletionWeigher {
  @Override
  public Comparable weigh(LookupElement element, CompletionLocation location) {
    return 0;
  }

  public static class LookupStatisticsWeigher extends Classifier<LookupElement> {
    private final CompletionLocation location;

    public LookupStatisticsWeigher(CompletionLocation location, Classifier<LookupElement> next) {
      super(next, "stats");
      this.location = location;
    }

    @Override
    public Iterable<LookupElement> classify(Iterable<LookupElement> source, ProcessingContext context) {
      return myNext == null ? source : myNext.classify(source, context);
    }
  }
}
