// Stand-in for the IDE platform: an icon of icons drawn over each other, each at its offset; as large as they cover.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class LayeredIcon implements Icon {
  private final Icon[] myIcons;
  private final int[] myXs;
  private final int[] myYs;

  public LayeredIcon(int layerCount) {
    myIcons = new Icon[layerCount];
    myXs = new int[layerCount];
    myYs = new int[layerCount];
  }

  public void setIcon(Icon icon, int layer) {
    setIcon(icon, layer, 0, 0);
  }

  public void setIcon(Icon icon, int layer, int x, int y) {
    myIcons[layer] = icon;
    myXs[layer] = x;
    myYs[layer] = y;
  }

  private int minX() { int m = 0; for (int i = 0; i < myIcons.length; i++) if (myIcons[i] != null) m = Math.min(m, myXs[i]); return m; }
  private int minY() { int m = 0; for (int i = 0; i < myIcons.length; i++) if (myIcons[i] != null) m = Math.min(m, myYs[i]); return m; }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    for (int i = 0; i < myIcons.length; i++) {
      if (myIcons[i] != null) myIcons[i].paintIcon(c, g, x + myXs[i] - minX(), y + myYs[i] - minY());
    }
  }

  @Override
  public int getIconWidth() {
    int max = 0;
    for (int i = 0; i < myIcons.length; i++) if (myIcons[i] != null) max = Math.max(max, myXs[i] - minX() + myIcons[i].getIconWidth());
    return max;
  }

  @Override
  public int getIconHeight() {
    int max = 0;
    for (int i = 0; i < myIcons.length; i++) if (myIcons[i] != null) max = Math.max(max, myYs[i] - minY() + myIcons[i].getIconHeight());
    return max;
  }
}
