// Stand-in for the IDE platform: splits text into words (runs of letters, an apostrophe inside a word kept); words
// shorter than three letters are not checked.
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;

import java.util.function.Consumer;

public class PlainTextSplitter implements Splitter {
  private static final PlainTextSplitter INSTANCE = new PlainTextSplitter();
  static final int MIN_WORD_LENGTH = 3;

  public static PlainTextSplitter getInstance() {
    return INSTANCE;
  }

  @Override
  public void split(String text, TextRange range, Consumer<TextRange> consumer) {
    int i = range.getStartOffset();
    int end = range.getEndOffset();
    while (i < end) {
      while (i < end && !Character.isLetter(text.charAt(i))) i++;
      int start = i;
      while (i < end && (Character.isLetter(text.charAt(i)) ||
                         text.charAt(i) == '\'' && i + 1 < end && Character.isLetter(text.charAt(i + 1)) && i > start)) i++;
      // a word glued to digits or underscores is part of an identifier-like token, not prose
      boolean glued = start > range.getStartOffset() && isIdentifierChar(text.charAt(start - 1)) ||
                      i < end && isIdentifierChar(text.charAt(i));
      if (i - start >= MIN_WORD_LENGTH && !glued) consumer.accept(new TextRange(start, i));
      while (i < end && isIdentifierChar(text.charAt(i))) i++;
    }
  }

  private static boolean isIdentifierChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }
}
