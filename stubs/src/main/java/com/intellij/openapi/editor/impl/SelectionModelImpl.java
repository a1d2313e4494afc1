// Stand-in for the IDE platform: the selection of an editor, kept as two offsets into its document (empty at the caret when nothing is selected).
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;

import java.util.Map;
import java.util.WeakHashMap;

public class SelectionModelImpl implements SelectionModel {
  private static final Map<Editor, SelectionModelImpl> MODELS = new WeakHashMap<>();

  private final Editor myEditor;
  private int myStart = -1;
  private int myEnd = -1;

  public SelectionModelImpl(Editor editor) {
    myEditor = editor;
  }

  /** The selection of an editor (one per editor, kept while the editor lives). */
  public static synchronized SelectionModel of(Editor editor) {
    return MODELS.computeIfAbsent(editor, SelectionModelImpl::new);
  }

  @Override
  public int getSelectionStart() {
    return myStart < 0 ? caret() : Math.min(myStart, myEditor.getDocument().getTextLength());
  }

  @Override
  public int getSelectionEnd() {
    return myEnd < 0 ? caret() : Math.min(myEnd, myEditor.getDocument().getTextLength());
  }

  private int caret() {
    return myEditor.getCaretModel() == null ? 0 : myEditor.getCaretModel().getOffset();
  }

  /**
   * Offsets are kept as given and not moved by later edits, unlike the platform's selection, which
   * follows document changes.
   */
  @Override
  public void setSelection(int startOffset, int endOffset) {
    myStart = Math.min(startOffset, endOffset);
    myEnd = Math.max(startOffset, endOffset);
  }

  @Override
  public void removeSelection() {
    myStart = -1;
    myEnd = -1;
  }

  @Override
  public boolean hasSelection() {
    return myStart >= 0 && myStart != myEnd;
  }

  @Override
  public String getSelectedText() {
    return hasSelection() ? myEditor.getDocument().getText().substring(getSelectionStart(), getSelectionEnd()) : null;
  }

  @Override
  public void selectLineAtCaret() {
    com.intellij.openapi.editor.Document document = myEditor.getDocument();
    int line = document.getLineNumber(myEditor.getCaretModel().getOffset());
    int end = line + 1 < document.getLineCount() ? document.getLineStartOffset(line + 1) : document.getLineEndOffset(line);
    setSelection(document.getLineStartOffset(line), end);
  }
}
