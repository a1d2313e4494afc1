// Stand-in for the IDE platform: borders of panels (plain Swing borders).
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public final class IdeBorderFactory {
  private IdeBorderFactory() {
  }

  public static Border createBorder() { return BorderFactory.createEtchedBorder(); }
  /**
   * The sides argument is ignored and every side gets an etched border.
   */
  public static Border createBorder(int borders) { return BorderFactory.createEtchedBorder(); }
  public static Border createEmptyBorder() { return BorderFactory.createEmptyBorder(); }
  public static TitledBorder createTitledBorder(String title) { return BorderFactory.createTitledBorder(title); }
  public static TitledBorder createTitledBorder(String title, boolean hasIndent) { return BorderFactory.createTitledBorder(title); }

  public static final class PlainSmallWithIndent {
    private PlainSmallWithIndent() {
    }

    public static TitledBorder createTitledBorder(Border border, String title, int titleJustification, int titlePosition, java.awt.Font titleFont, java.awt.Color titleColor) {
      return BorderFactory.createTitledBorder(border, title, titleJustification, titlePosition, titleFont, titleColor);
    }
  }
}
