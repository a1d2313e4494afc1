// Stand-in for the IDE platform: shades of gray by level.
package com.intellij.ui;

import java.awt.Color;

public class Gray extends Color {
  public static final Gray _60 = new Gray(60);
  public static final Gray _70 = new Gray(70);
  public static final Gray _200 = new Gray(200);
  public static final Gray _220 = new Gray(220);

  private Gray(int level) { super(level, level, level); }

  public static Gray get(int level) { return new Gray(level); }
}
