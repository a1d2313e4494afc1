// Stand-in for the IDE platform: creates scroll panes (plain Swing ones).
package com.intellij.ui;

import java.awt.Component;
import javax.swing.JScrollPane;

public final class ScrollPaneFactory {
  private ScrollPaneFactory() {
  }

  public static JScrollPane createScrollPane() { return new JScrollPane(); }
  public static JScrollPane createScrollPane(Component view) { return new JScrollPane(view); }
  /**
   * The withoutBorder flag is ignored, so the pane keeps its border, while the platform drops it
   * when true.
   */
  public static JScrollPane createScrollPane(Component view, boolean withoutBorder) { return new JScrollPane(view); }
  public static JScrollPane createScrollPane(Component view, int vsbPolicy, int hsbPolicy) { return new JScrollPane(view, vsbPolicy, hsbPolicy); }
}
