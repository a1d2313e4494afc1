// Stand-in for the IDE platform: splits an identifier into its words at underscores, digits and case humps
// (`parseHTTPResponse`: parse, HTTP, Response); words shorter than three letters are not checked.
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;

import java.util.function.Consumer;

public class IdentifierSplitter implements Splitter {
  private static final IdentifierSplitter INSTANCE = new IdentifierSplitter();

  public static IdentifierSplitter getInstance() {
    return INSTANCE;
  }

  @Override
  public void split(String text, TextRange range, Consumer<TextRange> consumer) {
    int i = range.getStartOffset();
    int end = range.getEndOffset();
    while (i < end) {
      while (i < end && !Character.isLetter(text.charAt(i))) i++;
      int start = i;
      if (i < end && Character.isUpperCase(text.charAt(i))) {
        while (i < end && Character.isUpperCase(text.charAt(i))) i++;
        // `HTTPResponse`: the last capital starts the next word
        if (i - start > 1 && i < end && Character.isLowerCase(text.charAt(i))) i--;
        else if (i - start == 1) while (i < end && Character.isLowerCase(text.charAt(i))) i++;
      }
      else {
        while (i < end && Character.isLowerCase(text.charAt(i))) i++;
      }
      if (i - start >= PlainTextSplitter.MIN_WORD_LENGTH) consumer.accept(new TextRange(start, i));
    }
  }
}
