// Stand-in for the IDE platform: a column of a list table model (name, value of an item).
package com.intellij.util.ui;

public abstract class ColumnInfo<Item, Aspect> {
  public static final ColumnInfo[] EMPTY_ARRAY = new ColumnInfo[0];
  private final String name;

  protected ColumnInfo(String name) {
    this.name = name;
  }

  public String getName() { return name; }

  public abstract Aspect valueOf(Item item);

  public boolean isCellEditable(Item item) { return false; }

  public void setValue(Item item, Aspect value) { }

  public Class<?> getColumnClass() { return String.class; }

  public javax.swing.table.TableCellRenderer getRenderer(Item item) { return null; }
}
