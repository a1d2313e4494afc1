// Stand-in for the IDE platform: icons side by side in one row.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class RowIcon implements Icon {
  private final Icon[] myIcons;

  public RowIcon(int iconCount) {
    myIcons = new Icon[iconCount];
  }

  public RowIcon(Icon... icons) {
    myIcons = icons.clone();
  }

  public void setIcon(Icon icon, int layer) {
    myIcons[layer] = icon;
  }

  public Icon getIcon(int index) {
    return myIcons[index];
  }

  public int getIconCount() {
    return myIcons.length;
  }

  public Icon[] getAllIcons() {
    return myIcons.clone();
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    int offset = x;
    for (Icon icon : myIcons) {
      if (icon == null) continue;
      icon.paintIcon(c, g, offset, y);
      offset += icon.getIconWidth();
    }
  }

  @Override
  public int getIconWidth() {
    int width = 0;
    for (Icon icon : myIcons) if (icon != null) width += icon.getIconWidth();
    return width;
  }

  @Override
  public int getIconHeight() {
    int height = 0;
    for (Icon icon : myIcons) if (icon != null) height = Math.max(height, icon.getIconHeight());
    return height;
  }
}
