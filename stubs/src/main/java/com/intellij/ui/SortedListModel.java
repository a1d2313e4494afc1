// Stand-in for the IDE platform: a list model that keeps its items in the comparator's order.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import javax.swing.AbstractListModel;

public class SortedListModel<T> extends AbstractListModel<T> {
  private final Comparator<? super T> myComparator;
  private final List<T> myItems = new ArrayList<>();

  public SortedListModel(Comparator<? super T> comparator) {
    myComparator = comparator;
  }

  public void addAll(Collection<? extends T> items) {
    if (items.isEmpty()) return;
    myItems.addAll(items);
    myItems.sort(myComparator);
    // Fires one contents-changed event over all rows, unlike the platform, which fires an
    // interval-added event per item.
    fireContentsChanged(this, 0, myItems.size() - 1);
  }

  @Override
  public int getSize() {
    return myItems.size();
  }

  @Override
  public T getElementAt(int index) {
    return myItems.get(index);
  }
}
