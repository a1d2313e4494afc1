// Stand-in for the C-family engine: a thread-safe builder of a name-to-values map whose values are unique per key
// (by the given hashing strategy).
package com.jetbrains.cidr.lang.util;

import com.intellij.util.containers.HashingStrategy;
import com.intellij.util.containers.MostlySingularMultiMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OCConcurrentMostlySingularMultiUniqueMapBuilder<V> {
  private final HashingStrategy<? super V> myStrategy;
  private final Map<String, List<V>> myValues = new ConcurrentHashMap<>();

  private OCConcurrentMostlySingularMultiUniqueMapBuilder(HashingStrategy<? super V> strategy) {
    myStrategy = strategy;
  }

  public static <V> OCConcurrentMostlySingularMultiUniqueMapBuilder<V> createBuilder(HashingStrategy<? super V> strategy) {
    return new OCConcurrentMostlySingularMultiUniqueMapBuilder<>(strategy);
  }

  /** Adds the value unless an equal one (by the strategy) is already there for the key; true when added. */
  public boolean addIfAbsent(String key, V value) {
    List<V> values = myValues.computeIfAbsent(key, k -> new ArrayList<>(1));
    synchronized (values) {
      for (V existing : values) {
        if (myStrategy.equals(existing, value)) return false;
      }
      values.add(value);
      return true;
    }
  }

  public MostlySingularMultiMap<String, V> build() {
    MostlySingularMultiMap<String, V> result = new MostlySingularMultiMap<>();
    for (Map.Entry<String, List<V>> entry : myValues.entrySet()) {
      synchronized (entry.getValue()) {
        for (V value : entry.getValue()) result.add(entry.getKey(), value);
      }
    }
    return result;
  }
}
