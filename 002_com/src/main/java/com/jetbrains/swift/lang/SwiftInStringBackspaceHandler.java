/*
 * Removes the partner character when a Swift '(' is erased with backspace. beforeCharDeleted reads
 * highlighter tokens at the caret and, if every check passes, deletes the single character after
 * the caret before the platform removes the '(' itself. charDeleted adds nothing afterwards.
 */
package com.jetbrains.swift.lang;

import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.codeInsight.editorActions.BackspaceHandlerDelegate;
import com.intellij.codeInsight.highlighting.BraceMatcher;
import com.intellij.codeInsight.highlighting.BraceMatchingUtil;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilBase;
import com.jetbrains.swift.SwiftLanguage;

/**
 * Before a '(' is deleted, also deletes the character just after the caret, but only when that
 * token is a closing brace and the rightmost closing paren pairs back to an opening one.
 */
public class SwiftInStringBackspaceHandler extends BackspaceHandlerDelegate {
  @Override
  public void beforeCharDeleted(char c, PsiFile file, Editor editor) {
    Language language = PsiUtilBase.getLanguageInEditor(editor, file.getProject());
    // Only a '(' in a Swift editor with pair-bracket auto-insert turned on is handled, so
    // switching that setting off also disables this deletion.
    if (c != '(' ||
        language != SwiftLanguage.INSTANCE ||
        !CodeInsightSettings.getInstance().AUTOINSERT_PAIR_BRACKET) {
      return;
    }
    int offset;
    Document document;

    final CharSequence chars = editor.getDocument().getCharsSequence();
    offset = editor.getCaretModel().getCurrentCaret().getOffset();
    // At offset 0 nothing precedes the caret, and at the text length nothing follows it, so both
    // cases stop here; this also keeps deleteString(offset, offset + 1) in range.
    if (offset < 1 || offset >= editor.getDocument().getTextLength()) return;
    final FileType fileType = file.getFileType();
    HighlighterIterator iterator = ((EditorEx)editor).getHighlighter().createIterator(offset);
    BraceMatcher braceMatcher = BraceMatchingUtil.getBraceMatcher(fileType, iterator);

    if (!braceMatcher.isRBraceToken(iterator, chars, fileType)) {
      return;
    }

    int rparenOffset = BraceMatchingUtil.findRightmostRParen(iterator, iterator.getTokenType(), chars, fileType);
    if(rparenOffset < 0) {
      return;
    }

    if (rparenOffset >= 0) {
      iterator = ((EditorEx) editor).getHighlighter().createIterator(rparenOffset);
      // Scans backward from the rightmost ')' for its opening partner; if there is none, the text
      // is left alone.
      if (!BraceMatchingUtil.matchBrace(chars, fileType, iterator, false)) return;
    }

    document = editor.getDocument();
    // This runs before the '(' is gone, so offset still points just past it; for "f(|)" with the
    // caret at 2, the ')' at 2 is removed.
    document.deleteString(offset, offset + 1);
  }

  @Override
  public boolean charDeleted(char c, PsiFile file, Editor editor) {
    return false;
  }
}
