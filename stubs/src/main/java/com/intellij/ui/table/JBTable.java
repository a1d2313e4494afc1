// Stand-in for the IDE platform: a table (a plain Swing table with an empty text).
package com.intellij.ui.table;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JBTable extends JTable {
  private final com.intellij.util.ui.StatusText emptyText = new com.intellij.util.ui.StatusText();

  public JBTable() {
  }

  public JBTable(TableModel model) {
    super(model);
  }

  public com.intellij.util.ui.StatusText getEmptyText() {
    return emptyText;
  }

  private boolean myBusy;

  /** The table shows that it is loading (here: only kept). */
  public void setPaintBusy(boolean paintBusy) {
    myBusy = paintBusy;
  }

  public boolean isPaintBusy() {
    return myBusy;
  }

  public void setStriped(boolean striped) {
  }

  public void setShowColumns(boolean showColumns) {
  }
}
