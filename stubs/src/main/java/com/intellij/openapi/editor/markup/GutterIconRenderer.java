// Stand-in for the IDE platform: an icon in the editor gutter.
package com.intellij.openapi.editor.markup;

import javax.swing.Icon;

public abstract class GutterIconRenderer {
  public enum Alignment { LEFT, RIGHT, CENTER }

  public abstract Icon getIcon();

  public String getTooltipText() {
    return null;
  }

  public Alignment getAlignment() {
    return Alignment.CENTER;
  }

}
