// Stand-in for the IDE platform: word selection helpers.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.util.TextRange;
import java.util.List;

public final class SelectWordUtil {
  private SelectWordUtil() {
  }

  /** Adds the identifier-like word around the cursor (letters, digits, '_') if it is not empty. */
  public static void addWordOrLexemeSelection(boolean camel, com.intellij.openapi.editor.Editor editor, int cursorOffset, List<? super TextRange> ranges) {
    CharSequence text = editor.getDocument().getCharsSequence();
    addWordSelection(camel, text, cursorOffset, ranges);
  }

  public static void addWordSelection(boolean camel, CharSequence text, int cursorOffset, List<? super TextRange> ranges) {
    int start = cursorOffset, end = cursorOffset;
    while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) start--;
    while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) end++;
    if (start < end) ranges.add(new TextRange(start, end));
  }
}
