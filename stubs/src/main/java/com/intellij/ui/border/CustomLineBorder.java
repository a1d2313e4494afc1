// Stand-in for the IDE platform: a border of lines of the given widths on each side.
package com.intellij.ui.border;

import java.awt.Color;
import javax.swing.border.MatteBorder;

public class CustomLineBorder extends MatteBorder {
  public CustomLineBorder(int top, int left, int bottom, int right) {
    super(top, left, bottom, right, Color.GRAY);
  }
}
