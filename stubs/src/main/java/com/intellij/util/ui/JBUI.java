// Stand-in for the IDE platform: scaled insets, borders and theme colors (no scaling here).
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.Insets;
import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class JBUI {
  private JBUI() {
  }

  /**
   * Sizes come back unscaled here, while the platform multiplies them by the interface scale; the
   * insets and borders below are unscaled too.
   */
  public static int scale(int i) { return i; }
  public static float scale(float f) { return f; }
  public static <T extends javax.swing.Icon> T scale(T icon) { return icon; }
  public static Insets insets(int top, int left, int bottom, int right) { return new Insets(top, left, bottom, right); }
  public static Insets insets(int all) { return new Insets(all, all, all, all); }
  public static Insets insets(int topBottom, int leftRight) { return new Insets(topBottom, leftRight, topBottom, leftRight); }
  public static Insets emptyInsets() { return new Insets(0, 0, 0, 0); }

  public static final class Borders {
    private Borders() {
    }

    public static Border empty() { return BorderFactory.createEmptyBorder(); }
    public static Border empty(int all) { return BorderFactory.createEmptyBorder(all, all, all, all); }
    public static Border empty(int topBottom, int leftRight) { return BorderFactory.createEmptyBorder(topBottom, leftRight, topBottom, leftRight); }
    public static Border empty(int top, int left, int bottom, int right) { return BorderFactory.createEmptyBorder(top, left, bottom, right); }
  }

  public static final class CurrentTheme {
    private CurrentTheme() {
    }

    public static final class Advertiser {
      private Advertiser() {
      }

      public static Color foreground() { return Color.GRAY; }
      public static Color background() { return Color.WHITE; }
    }
  }
}
