// Stand-in for the IDE platform: speed search over a table's cells (the typed prefix; selecting the first matching row).
package com.intellij.ui;

import com.intellij.util.containers.Convertor;

import javax.swing.JTable;

public class TableSpeedSearch {
  private final JTable myTable;
  private final Convertor<Object, String> myToString;
  private SpeedSearchComparator myComparator = new SpeedSearchComparator(true, false);
  private String myPrefix;

  public TableSpeedSearch(JTable table, Convertor<Object, String> toString) {
    myTable = table;
    myToString = toString;
  }

  public void setComparator(SpeedSearchComparator comparator) {
    myComparator = comparator;
  }

  public String getEnteredPrefix() {
    return myPrefix;
  }

  /** Types the text: the first cell that matches is selected. */
  public void type(String prefix) {
    myPrefix = prefix;
    for (int row = 0; row < myTable.getRowCount(); row++) {
      for (int column = 0; column < myTable.getColumnCount(); column++) {
        Object value = myTable.getValueAt(row, column);
        if (myComparator.matchingFragments(prefix, myToString.convert(value))) {
          selectElement(new int[]{row, column}, prefix);
          return;
        }
      }
    }
  }

  protected void selectElement(Object element, String selectedText) {
    int[] cell = (int[])element;
    myTable.getSelectionModel().setSelectionInterval(cell[0], cell[0]);
  }
}
