// Stand-in for the IDE platform: speed search in a table; the first row whose text (the convertor's, of column 0)
// matches the typed pattern is selected.
package com.intellij.ui;

import com.intellij.util.containers.Convertor;

import javax.swing.JTable;

public class TableSpeedSearch {
  private final JTable myTable;
  private final Convertor<Object, String> myConvertor;
  private SpeedSearchComparator myComparator = new SpeedSearchComparator(false, true);

  public TableSpeedSearch(JTable table, Convertor<Object, String> convertor) {
    myTable = table;
    myConvertor = convertor;
  }

  public void setComparator(SpeedSearchComparator comparator) {
    myComparator = comparator;
  }

  /** Selects the first row matching the pattern (as typing it into the table does). */
  public void findAndSelectElement(String pattern) {
    for (int row = 0; row < myTable.getRowCount(); row++) {
      Object element = myTable.getModel().getValueAt(row, 0);
      String text = element == null ? null : myConvertor.convert(element);
      if (text != null && myComparator.matchingFragments(pattern, text)) {
        selectElement(element, text);
        return;
      }
    }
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
