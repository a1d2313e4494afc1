// Stand-in for the IDE platform: icons laid out in a row (one icon per column).
package com.intellij.ui.icons;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class RowIcon implements Icon {
  private final Icon[] icons;

  public RowIcon(int iconCount) {
    icons = new Icon[iconCount];
  }

  public void setIcon(Icon icon, int layer) { icons[layer] = icon; }

  @Override public void paintIcon(Component c, Graphics g, int x, int y) { }
  @Override public int getIconWidth() { int w = 0; for (Icon i : icons) if (i != null) w += i.getIconWidth(); return w; }
  @Override public int getIconHeight() { int h = 0; for (Icon i : icons) if (i != null) h = Math.max(h, i.getIconHeight()); return h; }
}
