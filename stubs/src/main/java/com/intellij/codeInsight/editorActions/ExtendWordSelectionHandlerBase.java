// Stand-in for the IDE platform: base of the "extend selection" handlers, with its line-expansion helper.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

public abstract class ExtendWordSelectionHandlerBase {
  /**
   * Widens range to whole lines (from the line start to past the line break) when only whitespace lies between it and
   * the line edges; symmetric: both sides must be blank, else each blank side widens alone. Empty when range is null
   * or nothing widens.
   */
  public static List<TextRange> expandToWholeLine(CharSequence text, TextRange range) {
    return expandToWholeLine(text, range, true);
  }

  public static List<TextRange> expandToWholeLine(CharSequence text, TextRange range, boolean isSymmetric) {
    List<TextRange> result = new ArrayList<>();
    if (range == null) return result;
    int start = range.getStartOffset();
    int end = range.getEndOffset();
    int lineStart = start;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
    int lineEnd = end;
    while (lineEnd < text.length() && text.charAt(lineEnd) != '\n') lineEnd++;
    if (lineEnd < text.length()) lineEnd++;
    boolean startBlank = isBlank(text, lineStart, start);
    boolean endBlank = isBlank(text, end, lineEnd);
    int newStart = start, newEnd = end;
    if (isSymmetric) {
      if (startBlank && endBlank) { newStart = lineStart; newEnd = lineEnd; }
    }
    else {
      if (startBlank) newStart = lineStart;
      if (endBlank) newEnd = lineEnd;
    }
    if (newStart != start || newEnd != end) result.add(new TextRange(newStart, newEnd));
    return result;
  }

  private static boolean isBlank(CharSequence text, int from, int to) {
    for (int i = from; i < to; i++) {
      if (!Character.isWhitespace(text.charAt(i))) return false;
    }
    return true;
  }
}
