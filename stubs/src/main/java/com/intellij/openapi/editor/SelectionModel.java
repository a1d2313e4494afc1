// Stand-in for the IDE platform: the selected range of an editor.
package com.intellij.openapi.editor;

public interface SelectionModel {
  int getSelectionStart();

  int getSelectionEnd();

  void setSelection(int startOffset, int endOffset);

  void removeSelection();

  default boolean hasSelection() {
    return getSelectionStart() != getSelectionEnd();
  }

  String getSelectedText();

  /** Selects the caret's line, with its line break. */
  default void selectLineAtCaret() {
    throw new UnsupportedOperationException();
  }
}
