// Stand-in for the IDE platform: a list kept in the order of its comparator (an added element goes after its equals).
package com.intellij.util.containers;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SortedList<T> extends AbstractList<T> {
  private final Comparator<? super T> myComparator;
  private final List<T> myItems = new ArrayList<>();

  public SortedList(Comparator<? super T> comparator) {
    myComparator = comparator;
  }

  @Override
  public boolean add(T t) {
    int i = myItems.size();
    while (i > 0 && myComparator.compare(myItems.get(i - 1), t) > 0) i--;
    myItems.add(i, t);
    return true;
  }

  @Override
  public T get(int index) {
    return myItems.get(index);
  }

  @Override
  public T remove(int index) {
    return myItems.remove(index);
  }

  @Override
  public int size() {
    return myItems.size();
  }
}
