// Stand-in for the IDE platform: a drag-and-drop event (what is dragged; whether it may drop here).
package com.intellij.ide.dnd;

import java.awt.Component;

public interface DnDEvent {
  /** How a drop target is marked. */
  interface DropTargetHighlightingType {
    int RECTANGLE = 1;
    int FILLED_RECTANGLE = 2;
    int H_ARROWS = 4;
    int V_ARROWS = 8;
    int TEXT = 16;
    int ERROR_TEXT = 32;
  }

  Object getAttachedObject();

  void setDropPossible(boolean possible);

  boolean isDropPossible();

  void setHighlighting(Component component, int type);
}
