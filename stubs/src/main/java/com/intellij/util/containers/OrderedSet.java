// Stand-in for the IDE platform: a set that keeps its elements in insertion order and can be read as a list.
package com.intellij.util.containers;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;

public class OrderedSet<T> extends AbstractList<T> implements Set<T> {
  private final ArrayList<T> list = new ArrayList<>();
  private final HashSet<T> set = new HashSet<>();

  @Override
  public T get(int index) {
    return list.get(index);
  }

  @Override
  public int size() {
    return list.size();
  }

  @Override
  public boolean contains(Object o) {
    return set.contains(o);
  }

  @Override
  public boolean add(T t) {
    if (!set.add(t)) return false;
    return list.add(t);
  }

  @Override
  public void add(int index, T element) {
    if (set.add(element)) list.add(index, element);
  }

  @Override
  public T set(int index, T element) {
    if (set.contains(element) && !element.equals(list.get(index))) throw new IllegalArgumentException("Already in the set: " + element);
    T old = list.set(index, element);
    set.remove(old);
    set.add(element);
    return old;
  }

  @Override
  public T remove(int index) {
    T old = list.remove(index);
    set.remove(old);
    return old;
  }

  @Override
  public boolean remove(Object o) {
    if (!set.remove(o)) return false;
    return list.remove(o);
  }

  @Override
  public void clear() {
    list.clear();
    set.clear();
  }

  @Override
  public Spliterator<T> spliterator() {
    return Spliterators.spliterator(this, Spliterator.ORDERED | Spliterator.DISTINCT);
  }
}
