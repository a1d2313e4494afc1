// Stand-in for the IDE platform: the values of an edited list-table row.
package com.intellij.util.ui.table;

public interface JBTableRow {
  Object getValueAt(int column);
}
