// Stand-in for the IDE platform: scaling of UI sizes (the host's scale is 1).
package com.intellij.ui.scale;

public final class JBUIScale {
  private JBUIScale() {
  }

  public static int scale(int size) {
    return size;
  }
}
