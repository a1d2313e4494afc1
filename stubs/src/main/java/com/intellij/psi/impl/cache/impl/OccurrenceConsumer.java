// Stand-in for the IDE platform: collects the words an indexing lexer finds, with their contexts, and the count of TODO items.
package com.intellij.psi.impl.cache.impl;

import java.util.LinkedHashMap;
import java.util.Map;

public class OccurrenceConsumer {
  private final Map<String, Integer> myWords = new LinkedHashMap<>();
  private int myTodoCount;

  /** Records text[start, end) as a word found in the contexts of occurrenceMask (UsageSearchContext bits). */
  public void addOccurrence(CharSequence text, int start, int end, int occurrenceMask) {
    myWords.merge(text.subSequence(start, end).toString(), occurrenceMask, (a, b) -> a | b);
  }

  public void incTodoOccurrence() {
    myTodoCount++;
  }

  /** Each word found and the contexts it was found in. */
  public Map<String, Integer> getWords() {
    return myWords;
  }

}
