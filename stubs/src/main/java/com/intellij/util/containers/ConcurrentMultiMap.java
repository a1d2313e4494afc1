// Stand-in for the IDE platform: a multi-map safe to change from several threads.
package com.intellij.util.containers;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ConcurrentMultiMap<K, V> extends MultiMap<K, V> {
  public ConcurrentMultiMap() {
    super(new ConcurrentHashMap<>());
  }

  @Override
  protected Collection<V> createCollection() {
    return new ConcurrentLinkedQueue<>();
  }

  @Override
  public void putValue(K key, V value) {
    myMap.computeIfAbsent(key, k -> createCollection()).add(value);
  }
}
