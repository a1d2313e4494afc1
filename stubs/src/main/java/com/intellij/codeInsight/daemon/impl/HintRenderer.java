// Stand-in for the IDE platform: an inlay renderer showing a hint text.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.markup.TextAttributes;

public class HintRenderer implements EditorCustomElementRenderer {
  private String text;

  public HintRenderer(String text) {
    this.text = text;
  }

  public String getText() { return text; }
  public void setText(String text) { this.text = text; }

  protected TextAttributes getTextAttributes(Editor editor) {
    // Null here; the platform reads them from the editor's color scheme.
    return null;
  }

  @Override public String toString() { return "HintRenderer(" + text + ")"; }
}
