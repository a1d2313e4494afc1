// Stand-in for the IDE platform: a combo box (a plain Swing combo box).
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
  public ComboBox() {
  }

  public ComboBox(int width) {
  }

  public ComboBox(ComboBoxModel<E> model) {
    super(model);
  }

  public ComboBox(ComboBoxModel<E> model, int width) {
    super(model);
  }

  public ComboBox(E[] items) {
    super(items);
  }

  public ComboBox(E[] items, int width) {
    super(items);
  }

  public void setSwingPopup(boolean swingPopup) {
  }
}
