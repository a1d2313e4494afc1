// Stand-in for the IDE platform: lifts shorter items above longer ones that start with them ("foo" above "fooBar").
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.lookup.Classifier;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.util.ProcessingContext;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LiftShorterItemsClassifier extends Classifier<LookupElement> {
  private final LiftingCondition condition;
  private final boolean liftForExactMatches;

  public LiftShorterItemsClassifier(String name, Classifier<LookupElement> next, LiftingCondition condition, boolean liftForExactMatches) {
    super(next, name);
    this.condition = condition;
    this.liftForExactMatches = liftForExactMatches;
  }

  @Override
  public Iterable<LookupElement> classify(Iterable<LookupElement> source, ProcessingContext context) {
    List<LookupElement> list = new ArrayList<>();
    for (LookupElement e : source) list.add(e);
    // Everything is sorted by lookup-string length here, and both the condition and the
    // exact-match flag are ignored; the platform lifts a shorter item only above longer items that
    // start with it.
    list.sort(Comparator.comparingInt(e -> e.getLookupString().length()));
    return myNext == null ? list : myNext.classify(list, context);
  }

  public static class LiftingCondition {
  }
}
