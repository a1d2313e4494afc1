/*
 * Inserts the ')' automatically when '(' is typed right after a backslash inside a Swift string,
 * which opens an interpolation. Before inserting, it scans the string text right of the caret for
 * a ')' with no partner and the text left of the caret for open parens. It skips the insertion
 * when an existing ')' would already close the new one, or when a quote at the caret looks like
 * the start of another string.
 */
package com.jetbrains.swift.lang;

import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.jetbrains.swift.editor.SwiftEditorUtil;
import com.jetbrains.swift.lang.parser.SwiftFileType;
import com.jetbrains.swift.lexer.SwiftTokenTypes;

import org.jetbrains.annotations.NotNull;

public class SwiftInStringTypeHandler extends TypedHandlerDelegate {

  @NotNull
  @Override
  public Result beforeCharTyped(char c, @NotNull Project project, @NotNull Editor editor,
                                @NotNull final PsiFile file, @NotNull FileType fileType) {
    if (c == '(' && fileType == SwiftFileType.INSTANCE && CodeInsightSettings.getInstance().AUTOINSERT_PAIR_BRACKET) {
      final Document document = editor.getDocument();
      final int offset = editor.getCaretModel().getCurrentCaret().getOffset();
      if (offset < 1) {
        return Result.CONTINUE;
      }
      EditorHighlighter highlighter = editor.getHighlighter();
      HighlighterIterator iterator = highlighter.createIterator(offset);
      CharSequence sequence = document.getCharsSequence();
      if (SwiftTokenTypes.ALL_STRINGS.contains(iterator.getTokenType())) {
        if (sequence.charAt(offset - 1) == '\\' && !SwiftEditorUtil.isAtStringStart(editor, offset)) {
          // findStringEnd leaves the shared iterator on the last string token, and findStringStart
          // below walks back from there, so the order of the two calls matters.
          final int end = Math.min(this.findStringEnd(iterator), sequence.length());
          final boolean isParenthesesMatchedOrUnMatched = isBracesMatchedOrProperlyUnmatched(sequence.subSequence(offset, end));
          // Leave the text alone when a stray ')' already sits to the right and the string text
          // before the caret has no surplus '(', since that ')' can close the new interpolation.
          if (!isParenthesesMatchedOrUnMatched && openParenthesesLevel(sequence.subSequence(this.findStringStart(iterator), offset)) <= 0) {
            return Result.CONTINUE;
          }
          // If there is a quote on the right of us and a match somewhere further right then it means that it is not line end and that
          // string may be unterminated.
          if (sequence.length() > offset &&
                  sequence.charAt(offset) == '"' &&
                  sequence.subSequence(offset + 1, end).toString().contains("\"")) {
            return Result.CONTINUE;
          }
          // The ')' goes in at the caret; the typed '(' then lands in front of it, which leaves
          // the caret between the two.
          document.insertString(offset, ")");
          return Result.DEFAULT;
        }
      }
    }

    return Result.CONTINUE;
  }

  /**
   * Walks forward over consecutive string tokens, steps back one so the iterator rests on the last
   * of them, and returns where that token ends.
   */
  public int findStringEnd(HighlighterIterator iterator) {
    while (!iterator.atEnd() && SwiftTokenTypes.ALL_STRINGS.contains(iterator.getTokenType())) {
      iterator.advance();
    }
    iterator.retreat();
    return iterator.getEnd();
  }

  public int findStringStart(HighlighterIterator iterator) {
    while (!iterator.atEnd() && SwiftTokenTypes.ALL_STRINGS.contains(iterator.getTokenType())) {
      iterator.retreat();
    }
    iterator.advance();
    return iterator.getStart();
  }

  /**
   * Scans only up to the first quote and fails when a ')' comes with no '(' open before it: a)b
   * fails, while (a)b passes, and so does x"y) because the scan stops at the quote.
   */
  private static boolean isBracesMatchedOrProperlyUnmatched(@NotNull CharSequence sequence) {
    int counter = 0;
    for (char c : sequence.toString().toCharArray()) {
      if (c == '"') {
        break;
      }
      if (c == '(') {
        ++counter;
      }
      if (c == ')') {
        if (counter == 0) {
          return false;
        }
        --counter;
      }
    }
    return true;
  }

  /**
   * Counts '(' minus ')' over the whole text regardless of nesting, so (() gives 1 and )( gives 0.
   */
  private static long openParenthesesLevel(@NotNull CharSequence sequence) {
    return sequence.chars().filter(it -> it == '(').count()
            - sequence.chars().filter(it -> it == ')').count();
  }
}
