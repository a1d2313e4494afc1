// Stand-in for the IDE platform: how an editor scrolls to a place.
package com.intellij.openapi.editor;

public enum ScrollType {
  RELATIVE,
  CENTER,
  MAKE_VISIBLE,
  CENTER_UP,
  CENTER_DOWN
}
