// Stand-in for the IDE platform: lays out components top to bottom.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalFlowLayout implements LayoutManager {
  public static final int TOP = 0;
  public static final int MIDDLE = 1;
  public static final int BOTTOM = 2;

  private final int vgap;
  private final boolean fillHorizontally;

  public VerticalFlowLayout() { this(TOP, 5, 5, true, false); }
  public VerticalFlowLayout(int hgap, int vgap) { this(TOP, hgap, vgap, true, false); }
  public VerticalFlowLayout(boolean fillHorizontally, boolean fillVertically) { this(TOP, 5, 5, fillHorizontally, fillVertically); }
  public VerticalFlowLayout(int alignment) { this(alignment, 5, 5, true, false); }

  /**
   * Alignment, horizontal gap and vertical fill are dropped here; the platform layout honours
   * them.
   */
  public VerticalFlowLayout(int alignment, int hgap, int vgap, boolean fillHorizontally, boolean fillVertically) {
    this.vgap = vgap;
    this.fillHorizontally = fillHorizontally;
  }

  @Override public void addLayoutComponent(String name, Component comp) { }
  @Override public void removeLayoutComponent(Component comp) { }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    int w = 0, h = 0;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension d = c.getPreferredSize();
      w = Math.max(w, d.width);
      h += d.height + vgap;
    }
    Insets in = parent.getInsets();
    return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  @Override
  public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    int y = in.top;
    int width = parent.getWidth() - in.left - in.right;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension d = c.getPreferredSize();
      c.setBounds(in.left, y, fillHorizontally ? width : d.width, d.height);
      y += d.height + vgap;
    }
  }
}
