// Stand-in for the IDE platform: a one-column list over a table whose rows are drawn and edited by row renderers
// and row editors. There is no screen here: the table is kept and handed to decorators.
package com.intellij.util.ui.table;

import com.intellij.openapi.Disposable;
import javax.swing.JTable;

public abstract class JBListTable {
  protected final JTable myInternalTable;

  public JBListTable(JTable table, Disposable parent) {
    myInternalTable = table;
  }

  public JTable getTable() {
    return myInternalTable;
  }

  protected abstract JBTableRowRenderer getRowRenderer(int row);

  protected abstract JBTableRowEditor getRowEditor(int row);
}
