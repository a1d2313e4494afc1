// Stand-in for the IDE platform: one caret of an editor (here the caret model's only one).
package com.intellij.openapi.editor;

public interface Caret {
  CaretModel getCaretModel();

  default int getOffset() {
    return getCaretModel().getOffset();
  }

  default void moveToOffset(int offset) {
    getCaretModel().moveToOffset(offset);
  }

  default Editor getEditor() {
    return getCaretModel().getEditor();
  }

  /** The start offset of the caret's line (lines are not wrapped here); the caret's offset where no editor is known. */
  default int getVisualLineStart() {
    Editor editor = getEditor();
    if (editor == null) return getOffset();
    Document document = editor.getDocument();
    return document.getLineStartOffset(document.getLineNumber(getOffset()));
  }

  default boolean isValid() {
    return true;
  }

  default boolean hasSelection() {
    return false;
  }

  default int getSelectionStart() {
    return getOffset();
  }

  default int getSelectionEnd() {
    return getOffset();
  }

  default String getSelectedText() {
    return null;
  }
}
