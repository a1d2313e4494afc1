// Stand-in for the IDE platform: draws an inlay (a piece of text or graphics shown between characters).
package com.intellij.openapi.editor;

public interface EditorCustomElementRenderer {
  default int calcWidthInPixels(Inlay inlay) {
    return 0;
  }

  default void paint(Inlay inlay, java.awt.Graphics g, java.awt.Rectangle targetRegion, com.intellij.openapi.editor.markup.TextAttributes textAttributes) {
  }
}
