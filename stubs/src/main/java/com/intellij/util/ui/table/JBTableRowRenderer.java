// Stand-in for the IDE platform: draws one row of a list table.
package com.intellij.util.ui.table;

import javax.swing.JComponent;
import javax.swing.JTable;

public interface JBTableRowRenderer {
  JComponent getRowRendererComponent(JTable table, int row, boolean selected, boolean focused);
}
