// Stand-in for the IDE platform: a table cell editor that is a check box.
package com.intellij.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

public class BooleanTableCellEditor extends DefaultCellEditor {
  public BooleanTableCellEditor(boolean isRadio) {
    super(new JCheckBox());
  }
}
