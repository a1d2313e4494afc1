// Stand-in for the IDE platform: a list of check boxes (its model holds the check boxes).
package com.intellij.ui;

import com.intellij.ui.components.JBList;

public class CheckBoxList<T> extends JBList<Object> {
  public CheckBoxList() {
  }

  public void setCheckBoxListListener(CheckBoxListListener listener) {
  }
}
