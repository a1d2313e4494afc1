// Stand-in for the IDE platform: a combo box model over a list.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class CollectionComboBoxModel<T> extends AbstractListModel<T> implements ComboBoxModel<T> {
  protected final List<T> myItems;
  protected Object mySelection;

  public CollectionComboBoxModel() {
    this(new ArrayList<>());
  }

  public CollectionComboBoxModel(List<T> items) {
    this(items, items.isEmpty() ? null : items.get(0));
  }

  public CollectionComboBoxModel(List<T> items, T selection) {
    myItems = items;
    mySelection = selection;
  }

  @Override public int getSize() { return myItems.size(); }
  @Override public T getElementAt(int index) { return myItems.get(index); }
  /**
   * Listeners are not told of the new selection here, whereas the platform's model fires a
   * contents change when the selection changes.
   */
  @Override public void setSelectedItem(Object item) { mySelection = item; }
  @Override public Object getSelectedItem() { return mySelection; }

  @SuppressWarnings("unchecked")
  public T getSelected() { return (T)mySelection; }

  public List<T> getItems() { return myItems; }

  public void add(T item) {
    myItems.add(item);
    fireIntervalAdded(this, myItems.size() - 1, myItems.size() - 1);
  }

  public void add(Collection<? extends T> items) {
    for (T t : items) add(t);
  }

  public void removeAll() {
    int n = myItems.size();
    myItems.clear();
    if (n > 0) fireIntervalRemoved(this, 0, n - 1);
  }

  public void replaceAll(List<? extends T> items) {
    removeAll();
    add(items);
  }
}
