// Stand-in for the IDE platform: told when a check box of a check box list changes.
package com.intellij.ui;

public interface CheckBoxListListener {
  void checkBoxSelectionChanged(int index, boolean value);
}
