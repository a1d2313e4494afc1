// Stand-in for the IDE platform: a table model over a list of items with a column info per column.
package com.intellij.util.ui;

import java.util.ArrayList;
import java.util.List;
import javax.swing.table.AbstractTableModel;

public class ListTableModel<Item> extends AbstractTableModel {
  private ColumnInfo<Item, ?>[] columns;
  private List<Item> items;

  public ListTableModel(ColumnInfo<Item, ?>... columns) {
    this(columns, new ArrayList<>());
  }

  public ListTableModel(ColumnInfo<Item, ?>[] columns, List<Item> items) {
    this.columns = columns;
    this.items = items;
  }

  /**
   * The column to sort by is ignored here, unlike the platform.
   */
  public ListTableModel(ColumnInfo<Item, ?>[] columns, List<Item> items, int selectedColumn) {
    this(columns, items);
  }

  @Override public int getRowCount() { return items.size(); }
  /**
   * No column class comes from the column infos here, so tables see Object for each column; the
   * platform's model asks each info.
   */
  @Override public int getColumnCount() { return columns.length; }
  @Override public String getColumnName(int column) { return columns[column].getName(); }
  @Override public Object getValueAt(int row, int column) { return columns[column].valueOf(items.get(row)); }
  @Override public boolean isCellEditable(int row, int column) { return columns[column].isCellEditable(items.get(row)); }

  @SuppressWarnings("unchecked")
  @Override
  public void setValueAt(Object value, int row, int column) {
    ((ColumnInfo<Item, Object>)columns[column]).setValue(items.get(row), value);
    fireTableCellUpdated(row, column);
  }

  public List<Item> getItems() { return items; }

  public void setItems(List<Item> items) {
    this.items = items;
    fireTableDataChanged();
  }

  public Item getItem(int row) { return items.get(row); }

  public void addRow(Item item) {
    items.add(item);
    fireTableRowsInserted(items.size() - 1, items.size() - 1);
  }

  public void addRows(java.util.Collection<? extends Item> rows) {
    if (rows.isEmpty()) return;
    int first = items.size();
    items.addAll(rows);
    fireTableRowsInserted(first, items.size() - 1);
  }
}
