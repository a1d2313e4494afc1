// Stand-in for the C-family engine: keeps one instance of each equal value.
package com.jetbrains.cidr.lang;

import java.util.concurrent.ConcurrentHashMap;

public class OCInterner<T> {
  private final ConcurrentHashMap<T, T> myValues = new ConcurrentHashMap<>();

  /** The kept instance equal to the value (the value itself the first time). */
  public T intern(T value) {
    if (value == null) return null;
    T previous = myValues.putIfAbsent(value, value);
    return previous != null ? previous : value;
  }

  public int size() {
    return myValues.size();
  }

  public void clear() {
    myValues.clear();
  }
}
