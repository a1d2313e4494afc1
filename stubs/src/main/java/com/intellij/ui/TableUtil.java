// Stand-in for the IDE platform: table helpers.
package com.intellij.ui;

import javax.swing.JTable;

public final class TableUtil {
  private TableUtil() {
  }

  /** Selects exactly those rows. */
  public static void selectRows(JTable table, int[] rows) {
    table.clearSelection();
    for (int row : rows) {
      if (row >= 0 && row < table.getRowCount()) table.getSelectionModel().addSelectionInterval(row, row);
    }
  }
}
