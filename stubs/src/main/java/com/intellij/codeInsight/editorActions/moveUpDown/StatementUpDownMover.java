// Stand-in for the IDE platform: moves statements up or down (Move Statement).
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public abstract class StatementUpDownMover {
  public static class MoveInfo {
    public LineRange toMove;
    public LineRange toMove2;
    public boolean indentTarget = true;
    public boolean indentSource = true;

    public boolean prohibitMove() {
      toMove2 = null;
      return true;
    }
  }

  protected static LineRange getLineRangeFromSelection(Editor editor) {
    com.intellij.openapi.editor.SelectionModel selection = editor.getSelectionModel();
    com.intellij.openapi.editor.Document document = editor.getDocument();
    int startLine = document.getLineNumber(selection.getSelectionStart());
    int end = selection.getSelectionEnd();
    int endLine = document.getLineNumber(end);
    if (!selection.hasSelection() || end > document.getLineStartOffset(endLine) || endLine == startLine) endLine++;
    return new LineRange(startLine, endLine);
  }

  public abstract boolean checkAvailable(Editor editor, PsiFile file, MoveInfo info, boolean down);

}
