// Stand-in for the IDE platform: an indexing lexer over another lexer; subclasses call the scan methods on its current token in advance().
package com.intellij.psi.impl.cache.impl;

import com.intellij.lexer.DelegateLexer;
import com.intellij.lexer.Lexer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseFilterLexer extends DelegateLexer {
  private static final Pattern TODO = Pattern.compile("\\b(TODO|FIXME)\\b", Pattern.CASE_INSENSITIVE);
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

  /** Counts the TODO items in the current token. */
  protected final void advanceTodoItemCountsInToken() {
    Matcher matcher = TODO.matcher(getBufferSequence().subSequence(getTokenStart(), getTokenEnd()));
    while (matcher.find()) myOccurrenceConsumer.incTodoOccurrence();
  }

  private static boolean isWordChar(char c) {
    return Character.isJavaIdentifierPart(c);
  }
}
