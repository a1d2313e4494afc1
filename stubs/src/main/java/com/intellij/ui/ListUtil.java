// Stand-in for the IDE platform: list helpers (no mouse here: selecting on mouse move installs nothing).
package com.intellij.ui;

import javax.swing.JList;

public final class ListUtil {
  private ListUtil() {
  }

  public static void installAutoSelectOnMouseMove(JList<?> list) {
  }
}
