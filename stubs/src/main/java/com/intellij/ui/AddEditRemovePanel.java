// Stand-in for the IDE platform: a panel with a table of items and add/edit/remove; the table shows the items through
// a TableModel (columns, cell values, editable cells) and edits them in place.
package com.intellij.ui;

import com.intellij.ui.table.JBTable;
import com.intellij.util.ui.StatusText;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

/**
 * Shows the item list through the table model's columns and writes cell edits back to the items;
 * unlike the platform's panel it has no add, edit and remove toolbar, so doAdd, doEdit and
 * doRemove run only when code calls them.
 */
public abstract class AddEditRemovePanel<T> extends JPanel {
  /** The columns of the items' table. */
  public abstract static class TableModel<T> {
    public abstract int getColumnCount();

    public abstract String getColumnName(int columnIndex);

    public abstract Object getField(T o, int columnIndex);

    public Class getColumnClass(int columnIndex) { return Object.class; }

    public boolean isEditable(int column) { return false; }

    public void setValue(Object aValue, T data, int columnIndex) { }
  }

  private final TableModel<T> myModel;
  private final List<T> myData;
  private final JBTable myTable;

  public AddEditRemovePanel(TableModel<T> model, List<T> data) {
    super(new BorderLayout());
    myModel = model;
    myData = data;
    myTable = createTable();
    myTable.setModel(new AbstractTableModel() {
      @Override public int getRowCount() { return myData.size(); }
      @Override public int getColumnCount() { return myModel.getColumnCount(); }
      @Override public String getColumnName(int column) { return myModel.getColumnName(column); }
      @Override public Class<?> getColumnClass(int column) { return myModel.getColumnClass(column); }
      @Override public boolean isCellEditable(int row, int column) { return myModel.isEditable(column); }
      @Override public Object getValueAt(int row, int column) { return myModel.getField(myData.get(row), column); }
      @Override public void setValueAt(Object value, int row, int column) { myModel.setValue(value, myData.get(row), column); }
    });
    // The table goes onto the panel directly, not inside a scroll pane as in the platform's panel.
    add(myTable);
  }

  protected JBTable createTable() {
    return new JBTable();
  }

  protected abstract T addItem();

  protected abstract boolean removeItem(T o);

  protected abstract T editItem(T o);

  protected void doAdd() {
    T item = addItem();
    if (item == null) return;
    myData.add(item);
    fireChanged();
    myTable.setRowSelectionInterval(myData.size() - 1, myData.size() - 1);
  }

  protected void doEdit() {
    int row = myTable.getSelectedRow();
    if (row == -1) return;
    T item = editItem(myData.get(row));
    if (item != null) myData.set(row, item);
    fireChanged();
  }

  protected void doRemove() {
    int row = myTable.getSelectedRow();
    if (row == -1 || !removeItem(myData.get(row))) return;
    myData.remove(row);
    fireChanged();
  }

  public JBTable getTable() { return myTable; }

  public StatusText getEmptyText() { return myTable.getEmptyText(); }

  public void setData(List<T> data) {
    myData.clear();
    myData.addAll(data);
    fireChanged();
  }

  public List<T> getData() { return new ArrayList<>(myData); }

  private void fireChanged() {
    ((AbstractTableModel)myTable.getModel()).fireTableDataChanged();
  }
}
