// Stand-in for the IDE platform: an indexing lexer over another lexer; subclasses call the scan methods on its current token in advance().
package com.intellij.psi.impl.cache.impl;

import com.intellij.lexer.DelegateLexer;
import com.intellij.lexer.Lexer;

import com.intellij.psi.search.IndexPattern;

import java.util.regex.Matcher;

public abstract class BaseFilterLexer extends DelegateLexer {
  private final OccurrenceConsumer myOccurrenceConsumer;

  protected BaseFilterLexer(Lexer originalLexer, OccurrenceConsumer occurrenceConsumer) {
    super(originalLexer);
    myOccurrenceConsumer = occurrenceConsumer;
  }

  public OccurrenceConsumer getOccurrenceConsumer() {
    return myOccurrenceConsumer;
  }

  /** The whole current token is one word. */
  protected final void addOccurrenceInToken(int occurrenceMask) {
    myOccurrenceConsumer.addOccurrence(getBufferSequence(), getTokenStart(), getTokenEnd(), occurrenceMask);
  }

  /** Splits the current token into words (letters, digits, '_' and '$') and records each. */
  protected final void scanWordsInToken(int occurrenceMask, boolean mayHaveFileRefs, boolean mayHaveEscapes) {
    CharSequence text = getBufferSequence();
    int end = getTokenEnd();
    int i = getTokenStart();
    while (i < end) {
      while (i < end && !isWordChar(text.charAt(i))) i++;
      int start = i;
      while (i < end && isWordChar(text.charAt(i))) i++;
      if (i > start) myOccurrenceConsumer.addOccurrence(text, start, i, occurrenceMask);
    }
  }

  /** Counts the TODO items of each pattern in the current token (one a line at most). */
  protected final void advanceTodoItemCountsInToken() {
    CharSequence token = getBufferSequence().subSequence(getTokenStart(), getTokenEnd());
    for (IndexPattern pattern : IndexPattern.DEFAULT_PATTERNS) {
      for (String line : token.toString().split("\n")) {
        Matcher matcher = pattern.getPattern().matcher(line);
        if (matcher.find()) myOccurrenceConsumer.incTodoOccurrence(pattern);
      }
    }
  }

  private static boolean isWordChar(char c) {
    return Character.isJavaIdentifierPart(c);
  }
}
