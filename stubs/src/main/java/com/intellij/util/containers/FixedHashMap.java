// Stand-in for the IDE platform: a map that keeps at most a fixed number of entries, dropping the eldest (or, in
// access order, the least recently used).
package com.intellij.util.containers;

import java.util.LinkedHashMap;
import java.util.Map;

public class FixedHashMap<T, U> extends LinkedHashMap<T, U> {
  private final int myMaxSize;

  public FixedHashMap(int maxSize) {
    this(maxSize, 16, 0.75f, false);
  }

  public FixedHashMap(int maxSize, int initialCapacity, float loadFactor, boolean accessOrder) {
    super(initialCapacity, loadFactor, accessOrder);
    myMaxSize = maxSize;
  }

  @Override
  protected boolean removeEldestEntry(Map.Entry<T, U> eldest) {
    return size() > myMaxSize;
  }
}
