// Stand-in for the IDE platform: a check box that takes no focus.
package com.intellij.ui;

import javax.swing.JCheckBox;

public class NonFocusableCheckBox extends JCheckBox {
  public NonFocusableCheckBox() {
    setFocusable(false);
  }

  public NonFocusableCheckBox(String text) {
    super(text);
    setFocusable(false);
  }
}
