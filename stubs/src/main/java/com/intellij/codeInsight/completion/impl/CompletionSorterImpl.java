// Stand-in for the IDE platform: a completion sorter as a list of weighers (ordered; immutable, each call returns a copy).
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.completion.CompletionSorter;
import com.intellij.codeInsight.completion.CompletionWeigher;
import com.intellij.codeInsight.lookup.ClassifierFactory;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementWeigher;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompletionSorterImpl extends CompletionSorter {
  private final List<Object> members;

  public CompletionSorterImpl(List<? extends ClassifierFactory<LookupElement>> members) {
    this.members = new ArrayList<>(members);
  }

  private CompletionSorterImpl(List<Object> members, boolean copy) {
    this.members = new ArrayList<>(members);
  }

  public List<Object> getMembers() { return members; }

  private CompletionSorterImpl with(Object o) {
    List<Object> l = new ArrayList<>(members);
    l.add(o);
    return new CompletionSorterImpl(l, true);
  }

  @Override public CompletionSorterImpl weigh(LookupElementWeigher weigher) { return with(weigher); }
  public CompletionSorterImpl weigh(CompletionWeigher weigher) { return with(weigher); }
  public CompletionSorterImpl withClassifier(ClassifierFactory<LookupElement> factory) { return with(factory); }
  /**
   * Anchor arguments are ignored here, so the factory is simply appended; the platform places it
   * before or after the member with the anchor's id.
   */
  public CompletionSorterImpl withClassifier(String anchorId, boolean beforeAnchor, ClassifierFactory<LookupElement> factory) { return with(factory); }

  /**
   * beforeId here, and afterId below, are ignored as well: the weighers go ahead of every member
   * or after all of them.
   */
  @Override
  public CompletionSorterImpl weighBefore(String beforeId, LookupElementWeigher... weighers) {
    List<Object> l = new ArrayList<>(Arrays.asList(weighers));
    l.addAll(members);
    return new CompletionSorterImpl(l, true);
  }

  @Override
  public CompletionSorterImpl weighAfter(String afterId, LookupElementWeigher... weighers) {
    List<Object> l = new ArrayList<>(members);
    l.addAll(Arrays.asList(weighers));
    return new CompletionSorterImpl(l, true);
  }
}
