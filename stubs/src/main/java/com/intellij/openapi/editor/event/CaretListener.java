// Stand-in for the IDE platform: hears of caret moves.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

public interface CaretListener extends EventListener {
  default void caretPositionChanged(CaretEvent event) {
  }

}
