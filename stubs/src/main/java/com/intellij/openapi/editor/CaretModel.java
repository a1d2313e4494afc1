// Stand-in for the IDE platform: the caret of an editor (one caret; listeners are kept by implementations that
// move the caret themselves).
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.CaretListener;

import java.util.List;

public interface CaretModel {
  int getOffset();

  void moveToOffset(int offset);

  /** The editor of this caret model, where the model knows it. */
  default Editor getEditor() {
    return null;
  }

  default Caret getCurrentCaret() {
    CaretModel model = this;
    return () -> model;
  }

  default List<Caret> getAllCarets() {
    return List.of(getCurrentCaret());
  }

  default int getCaretCount() {
    return 1;
  }

  default void moveCaretRelatively(int columnShift, int lineShift, boolean withSelection, boolean blockSelection, boolean scrollToCaret) {
    moveToOffset(Math.max(0, getOffset() + columnShift));
  }

  default void addCaretListener(CaretListener listener) {
  }

  default void removeCaretListener(CaretListener listener) {
  }
}
