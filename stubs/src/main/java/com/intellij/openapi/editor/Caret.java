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
