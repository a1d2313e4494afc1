// Stand-in for the IDE platform: collects the words an indexing lexer finds, with their contexts, and the count of TODO items of each pattern.
package com.intellij.psi.impl.cache.impl;

import com.intellij.psi.search.IndexPattern;

import java.util.LinkedHashMap;
import java.util.Map;

public class OccurrenceConsumer {
  private final Map<String, Integer> myWords = new LinkedHashMap<>();
  private final Map<IndexPattern, Integer> myTodoCounts = new LinkedHashMap<>();

  /** Records text[start, end) as a word found in the contexts of occurrenceMask (UsageSearchContext bits). */
  public void addOccurrence(CharSequence text, int start, int end, int occurrenceMask) {
    myWords.merge(text.subSequence(start, end).toString(), occurrenceMask, (a, b) -> a | b);
  }

  public void incTodoOccurrence(IndexPattern pattern) {
    myTodoCounts.merge(pattern, 1, Integer::sum);
  }

  /** The count of TODO items found of each pattern. */
  public Map<IndexPattern, Integer> getTodoCounts() {
    return myTodoCounts;
  }

  /** Each word found and the contexts it was found in. */
  public Map<String, Integer> getWords() {
    return myWords;
  }

}
