// Stand-in for the IDE platform: type-to-select in a combo box (the host shows no UI: it only remembers the box).
package com.intellij.ui;

import javax.swing.JComboBox;

public class ComboboxSpeedSearch {
  private final JComboBox<?> myComboBox;

  public ComboboxSpeedSearch(JComboBox<?> comboBox) {
    myComboBox = comboBox;
  }

  public JComboBox<?> getComponent() {
    return myComboBox;
  }
}
