/*
 * Auto-closes a string interpolation in Swift. When '(' is typed right after a backslash inside a
 * string literal token, a ')' is inserted at the caret first, so the typed '(' lands in front of
 * it. The insertion is skipped when the text after the caret already has unmatched ')' characters,
 * or when a closing quote sits at the caret with another quote later in the same token.
 */
package com.jetbrains.swift.lang;

import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilBase;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.editor.SwiftEditorUtil;
import com.jetbrains.swift.lexer.SwiftTokenTypes;

import org.jetbrains.annotations.NotNull;

public class SwiftInStringTypeHandler extends TypedHandlerDelegate {

  public Result beforeCharTyped(final char c, Project project, final Editor editor, PsiFile file, FileType fileType) {
    Language language = PsiUtilBase.getLanguageInEditor(editor, project);
    if (c == '(' &&
        language == SwiftLanguage.INSTANCE &&
        CodeInsightSettings.getInstance().AUTOINSERT_PAIR_BRACKET)
    {
      Document document = editor.getDocument();
      int offset = editor.getCaretModel().getCurrentCaret().getOffset();
      // charAt(offset - 1) is read below, so offset 0 cannot be checked and is passed through.
      if (offset < 1) {
        return Result.CONTINUE;
      }
      EditorHighlighter highlighter = ((EditorEx)editor).getHighlighter();

      HighlighterIterator iterator = highlighter.createIterator(offset);
      CharSequence sequence = document.getCharsSequence();
      if (SwiftTokenTypes.ALL_STRINGS.contains(iterator.getTokenType()) && sequence.charAt(offset - 1) == '\\' &&
          !SwiftEditorUtil.isAtStringStart(editor, offset) &&
          isBracesMatchedOrProperlyUnmatched(sequence.subSequence(offset, iterator.getEnd())))
      {
        // The caret sits on a '"' and a further quote follows before the token ends, so no ')' is
        // added.
        if (sequence.length() > offset && sequence.charAt(offset) == '"' &&
            sequence.subSequence(offset + 1, iterator.getEnd()).toString().contains("\"")) {
          return Result.CONTINUE;
        }
        document.insertString(offset, ")");
        // DEFAULT stops the other delegates and lets normal typing put the '(' at offset, just
        // before the new ')'.
        return Result.DEFAULT;
      }
    }
    return Result.CONTINUE;
  }

  /**
   * Scans only up to the first double quote, counting '(' and pairing each ')' with an earlier
   * open one. For example, "(a" and "(a)b" give true, while ")x" and "(a)b)" give false at the ')'
   * that has no partner.
   */
  private static boolean isBracesMatchedOrProperlyUnmatched(@NotNull CharSequence sequence) {
    int counter = 0;
    for (char c : sequence.toString().toCharArray()) {
      if (c == '\"') {
        break;
      }
      if (c == '(') {
        counter++;
      }
      if (c == ')') {
        if (counter == 0) {
          return false;
        }
        counter--;
      }
    }
    return true;
  }
}
