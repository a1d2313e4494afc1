// Stand-in for the IDE platform: the scrolling key actions of a list (no keyboard here: none installed).
package com.intellij.ui;

import javax.swing.JList;

public final class ScrollingUtil {
  private ScrollingUtil() {
  }

  public static void installActions(JList<?> list) {
  }
}
