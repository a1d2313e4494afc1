// Stand-in for the IDE platform: a thread-safe hash set.
package com.intellij.util.containers;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentHashSet<T> extends AbstractSet<T> {
  private final Set<T> mySet = ConcurrentHashMap.newKeySet();

  @Override
  public boolean add(T t) {
    return mySet.add(t);
  }

  @Override
  public boolean remove(Object o) {
    return mySet.remove(o);
  }

  @Override
  public boolean contains(Object o) {
    return mySet.contains(o);
  }

  @Override
  public Iterator<T> iterator() {
    return mySet.iterator();
  }

  @Override
  public int size() {
    return mySet.size();
  }
}
