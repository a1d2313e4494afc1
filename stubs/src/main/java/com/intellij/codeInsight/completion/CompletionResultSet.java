// Stand-in for the IDE platform: the sink of one completion request; keeps the items its prefix matcher accepts.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.completion.impl.CamelHumpMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.util.Consumer;
import java.util.ArrayList;
import java.util.List;

public class CompletionResultSet implements Consumer<LookupElement> {
  private final PrefixMatcher matcher;
  private final List<LookupElement> items;
  private final boolean[] stopped;
  private final CompletionSorter sorter;

  public CompletionResultSet(PrefixMatcher matcher) {
    this(matcher, new ArrayList<>(), new boolean[1], CompletionSorter.emptySorter());
  }

  public CompletionResultSet(String prefix) {
    this(new CamelHumpMatcher(prefix));
  }

  private CompletionResultSet(PrefixMatcher matcher, List<LookupElement> items, boolean[] stopped, CompletionSorter sorter) {
    this.matcher = matcher;
    this.items = items;
    this.stopped = stopped;
    this.sorter = sorter;
  }

  @Override
  public void consume(LookupElement element) {
    addElement(element);
  }

  public void addElement(LookupElement element) {
    if (!stopped[0] && element != null && matcher.prefixMatches(element)) items.add(element);
  }

  public void passResult(CompletionResult result) {
    addElement(result.getLookupElement());
  }

  public void addAllElements(Iterable<? extends LookupElement> elements) {
    for (LookupElement e : elements) addElement(e);
  }

  public CompletionResultSet withPrefixMatcher(PrefixMatcher matcher) {
    return new CompletionResultSet(matcher, items, stopped, sorter);
  }

  public CompletionResultSet withPrefixMatcher(String prefix) {
    return withPrefixMatcher(matcher.cloneWithPrefix(prefix));
  }

  public CompletionResultSet withRelevanceSorter(CompletionSorter sorter) {
    return new CompletionResultSet(matcher, items, stopped, sorter);
  }

  public CompletionResultSet caseInsensitive() {
    return withPrefixMatcher(new CamelHumpMatcher(matcher.getPrefix(), false));
  }

  public PrefixMatcher getPrefixMatcher() {
    return matcher;
  }

  public CompletionSorter getSorter() {
    return sorter;
  }

  public void stopHere() {
    stopped[0] = true;
  }

  public boolean isStopped() {
    return stopped[0];
  }

  /**
   * Both restart calls do nothing here, while the platform restarts completion when the prefix
   * changes or nothing matches.
   */
  public void restartCompletionOnAnyPrefixChange() {
  }

  public void restartCompletionWhenNothingMatches() {
  }

  /**
   * Both overloads are empty here, so later contributors never run and nothing reaches the
   * consumer, while the platform runs the remaining contributors and passes on their results.
   */
  public void runRemainingContributors(CompletionParameters parameters, java.util.function.Consumer<? super CompletionResult> consumer) {
  }

  public void runRemainingContributors(CompletionParameters parameters, boolean passResult) {
  }

  /** The items collected so far (all result sets derived from one share the list). */
  public List<LookupElement> getItems() {
    return items;
  }
}
