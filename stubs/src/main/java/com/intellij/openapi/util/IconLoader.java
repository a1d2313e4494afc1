// Stand-in for the IDE platform: loads icons by resource path; a missing image gives a blank 16x16 icon.
package com.intellij.openapi.util;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

public final class IconLoader {
  private IconLoader() {}

  public static Icon getIcon(String path, Class<?> aClass) {
    URL url = aClass.getResource(path.startsWith("/") ? path : "/" + path);
    if (url != null) return new ImageIcon(url);
    return new Blank(path);
  }

  /**
   * Ignores alpha and returns the same icon; the platform returns a copy painted translucent.
   */
  public static Icon getTransparentIcon(Icon icon, float alpha) { return icon; }

  private static final class Blank implements Icon {
    private final String path;
    Blank(String path) { this.path = path; }
    @Override public void paintIcon(Component c, Graphics g, int x, int y) {}
    @Override public int getIconWidth() { return 16; }
    @Override public int getIconHeight() { return 16; }
    @Override public String toString() { return path; }
  }
}
