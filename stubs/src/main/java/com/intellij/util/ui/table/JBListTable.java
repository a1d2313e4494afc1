// Stand-in for the IDE platform: a one-column list over a table whose rows are drawn and edited by row renderers
// and row editors. There is no screen here: the table is kept and handed to decorators; a row is edited through its
// row editor (editRow, what a click into the row starts).
package com.intellij.util.ui.table;

import com.intellij.openapi.Disposable;
import javax.swing.JTable;

public abstract class JBListTable {
  protected final JTable myInternalTable;

  public JBListTable(JTable table, Disposable parent) {
    myInternalTable = table;
    table.putClientProperty(JBListTable.class, this);
  }

  /** The list table over a table (the one made over it), or null. */
  public static JBListTable of(JTable table) {
    return (JBListTable)table.getClientProperty(JBListTable.class);
  }

  /** Starts editing a row, as a click into it does: the row's editor, prepared. */
  public JBTableRowEditor editRow(int row) {
    JBTableRowEditor editor = getRowEditor(row);
    editor.prepareEditor(myInternalTable, row);
    return editor;
  }

  public JTable getTable() {
    return myInternalTable;
  }

  protected abstract JBTableRowRenderer getRowRenderer(int row);

  protected abstract JBTableRowEditor getRowEditor(int row);
}
