/*
 * Decides whether an editor offset sits exactly at the opening or closing quote of a Swift string
 * literal. A quote at the very start or end of the document counts without further checks. For
 * inner offsets, a quote must be adjacent to the offset and the highlighter token covering it must
 * be a plain string or an interpolated-string begin/end token that starts or ends there. The
 * editor is cast to EditorEx to reach its highlighter.
 */
package com.jetbrains.swift.editor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.SwiftParserTypes;

import org.jetbrains.annotations.NotNull;

public class SwiftEditorUtil {
  /**
   * Checks whether editor is in string start.
   *
   * @param editor editor to check
   * @return true if offset is in string start, false otherwise
   */
  public static boolean isAtStringStart(@NotNull Editor editor, int offset) {
    final Document document = editor.getDocument();
    // Offset 0 with a leading quote is treated as a string start without asking the highlighter.
    if (offset == 0 && document.getTextLength() > 0 && document.getCharsSequence().charAt(0) == '"') {
      return true;
    }
    // Checks the character after the offset, then compares the end of the token at offset with the
    // token at offset-1. Example: in `x = "a"` with the caret before the quote, offset-1 is
    // whitespace ending at offset while the string token ends later, so true. Before the closing
    // quote of `"ab"`, both offsets share one STRING token with one end, so false.
    if (offset >= 1 && offset < document.getTextLength() && document.getCharsSequence().charAt(offset) == '"') {
      final EditorHighlighter highlighter = ((EditorEx)editor).getHighlighter();
      HighlighterIterator iterator = highlighter.createIterator(offset);
      final IElementType typeAtOffset = iterator.getTokenType();
      HighlighterIterator prevIterator = highlighter.createIterator(offset - 1);
      final int iteratorEnd = iterator.getEnd();
      return (typeAtOffset == SwiftParserTypes.ISTRING_BEGIN || typeAtOffset == SwiftParserTypes.STRING)
             && (prevIterator.atEnd() || iteratorEnd != prevIterator.getEnd());
    }
    return false;
  }

  /**
   * Checks whether editor is in string end.
   *
   * @param editor editor to check
   * @return true if offset is in string end, false otherwise
   */
  public static boolean isAtStringEnd(@NotNull Editor editor, int offset) {
    final Document document = editor.getDocument();
    // At the end of the document, a final quote is accepted as a string end directly.
    if (offset == document.getTextLength() && document.getTextLength() > 0 && document.getCharsSequence().charAt(offset - 1) == '"') {
      return true;
    }
    // Mirror of the start check: looks at the character before the offset and requires the token
    // at offset-1 to start at a different place than the token at offset, or no token to follow.
    if (offset >= 1 && offset <= document.getTextLength() && document.getCharsSequence().charAt(offset - 1) == '"') {
      final EditorHighlighter highlighter = ((EditorEx)editor).getHighlighter();
      HighlighterIterator iterator = highlighter.createIterator(offset - 1);
      final IElementType typeAtOffset = iterator.getTokenType();
      HighlighterIterator nextIterator = highlighter.createIterator(offset);
      final int iteratorStart = iterator.getStart();
      return (typeAtOffset == SwiftParserTypes.ISTRING_END || typeAtOffset == SwiftParserTypes.STRING)
             && (nextIterator.atEnd() || iteratorStart != nextIterator.getStart());
    }
    return false;
  }
}
