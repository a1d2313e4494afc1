// Stand-in for the IDE platform: a map that also finds the keys of a value.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BidirectionalMap<T, U> extends HashMap<T, U> {
  private final Map<U, List<T>> myValueToKeys = new HashMap<>();

  @Override
  public U put(T key, U value) {
    U old = super.put(key, value);
    if (old != null) unlink(key, old);
    myValueToKeys.computeIfAbsent(value, v -> new ArrayList<>()).add(key);
    return old;
  }

  @Override
  public U remove(Object key) {
    U old = super.remove(key);
    if (old != null) unlink(key, old);
    return old;
  }

  private void unlink(Object key, U value) {
    List<T> keys = myValueToKeys.get(value);
    if (keys == null) return;
    keys.remove(key);
    if (keys.isEmpty()) myValueToKeys.remove(value);
  }

  /** The keys mapped to the value; null when none is. */
  public List<T> getKeysByValue(U value) {
    return myValueToKeys.get(value);
  }
}
