// Stand-in for the IDE platform: speed search in a table (plain: nothing types into it on this host; a selected element
// selects its row).
package com.intellij.ui;

import com.intellij.util.containers.Convertor;

import javax.swing.JTable;

public class TableSpeedSearch {
  private final JTable myTable;

  public TableSpeedSearch(JTable table, Convertor<Object, String> convertor) {
    myTable = table;
  }

  public void setComparator(SpeedSearchComparator comparator) {
  }

  /** The text typed into the search: none, as nothing types on this host. */
  public String getEnteredPrefix() {
    return null;
  }

  protected void selectElement(Object element, String selectedText) {
    for (int row = 0; row < myTable.getRowCount(); row++) {
      if (myTable.getModel().getValueAt(row, 0) == element) {
        myTable.getSelectionModel().setSelectionInterval(row, row);
        return;
      }
    }
  }
}
