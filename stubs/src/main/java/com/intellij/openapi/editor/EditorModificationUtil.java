// Stand-in for the IDE platform: edits at the editor's caret.
package com.intellij.openapi.editor;

public final class EditorModificationUtil {
  private EditorModificationUtil() {
  }

  /** Inserts the text at the caret and moves the caret past it; returns the new caret offset. */
  public static int insertStringAtCaret(Editor editor, String s) {
    int offset = editor.getCaretModel().getOffset();
    editor.getDocument().insertString(offset, s);
    editor.getCaretModel().moveToOffset(offset + s.length());
    return offset + s.length();
  }

  public static int insertStringAtCaret(Editor editor, String s, boolean toProcessOverwriteMode, boolean toMoveCaret) {
    int offset = editor.getCaretModel().getOffset();
    editor.getDocument().insertString(offset, s);
    if (toMoveCaret) editor.getCaretModel().moveToOffset(offset + s.length());
    return offset + s.length();
  }

  public static void moveCaretRelatively(Editor editor, int caretShift) {
    editor.getCaretModel().moveToOffset(editor.getCaretModel().getOffset() + caretShift);
  }
}
