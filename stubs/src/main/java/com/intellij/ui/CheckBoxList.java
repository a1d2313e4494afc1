// Stand-in for the IDE platform: a list of check boxes (its model holds the check boxes).
package com.intellij.ui;

import com.intellij.ui.components.JBList;

public class CheckBoxList<T> extends JBList<Object> {
  private CheckBoxListListener myListener;

  public CheckBoxList() {
  }

  public void setCheckBoxListListener(CheckBoxListListener listener) {
    myListener = listener;
  }

  /** Ticks or clears the check box at the index and tells the listener. */
  public void setItemSelected(int index, boolean selected) {
    ((javax.swing.JCheckBox)getModel().getElementAt(index)).setSelected(selected);
    if (myListener != null) myListener.checkBoxSelectionChanged(index, selected);
  }
}
