// Stand-in for the IDE platform: a color with a light-theme and a dark-theme value; the light one is used here.
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
  private final Color dark;

  public JBColor(Color regular, Color dark) {
    super(regular.getRGB(), true);
    this.dark = dark;
  }

  public JBColor(int rgb, int darkRgb) { this(new Color(rgb), new Color(darkRgb)); }

  /** A color of the look-and-feel by key; no theme defines keys here, so the default foreground (black). */
  public static JBColor namedColor(String propertyName) { return new JBColor(Color.BLACK, Color.WHITE); }

}
