// Stand-in for the IDE platform: an icon of a size that paints nothing.
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class EmptyIcon implements Icon {
  public static final Icon ICON_0 = new EmptyIcon(0, 0);
  public static final Icon ICON_8 = new EmptyIcon(8, 8);
  public static final Icon ICON_16 = new EmptyIcon(16, 16);
  public static final Icon ICON_18 = new EmptyIcon(18, 18);

  private final int width;
  private final int height;

  public EmptyIcon(int size) {
    this(size, size);
  }

  public EmptyIcon(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public static EmptyIcon create(int size) { return new EmptyIcon(size, size); }
  public static EmptyIcon create(int width, int height) { return new EmptyIcon(width, height); }
  public static EmptyIcon create(Icon base) { return new EmptyIcon(base.getIconWidth(), base.getIconHeight()); }

  @Override public void paintIcon(Component c, Graphics g, int x, int y) { }
  /**
   * The size is returned exactly as given in this stub, while the platform's icon scales it for
   * the screen.
   */
  @Override public int getIconWidth() { return width; }
  @Override public int getIconHeight() { return height; }
  @Override public boolean equals(Object o) { return o instanceof EmptyIcon && ((EmptyIcon)o).width == width && ((EmptyIcon)o).height == height; }
  @Override public int hashCode() { return 31 * width + height; }
}
