// Stand-in for the IDE platform: a thread-safe map from int keys to objects.
package com.intellij.util.containers;

import java.util.Collection;

public interface ConcurrentIntObjectMap<V> extends IntObjectMap<V> {
  V get(int key);

  V put(int key, V value);

  V remove(int key);

  Collection<V> values();

  int size();

  void clear();
}
