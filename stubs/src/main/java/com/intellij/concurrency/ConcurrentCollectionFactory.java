// Stand-in for the IDE platform: concurrent maps and sets, also ones that compare by identity.
package com.intellij.concurrency;

import com.intellij.util.containers.HashingStrategy;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class ConcurrentCollectionFactory {
  private ConcurrentCollectionFactory() {
  }

  public static <T> Set<T> createConcurrentIdentitySet() {
    return Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
  }

  public static <T> Set<T> createConcurrentSet() {
    return ConcurrentHashMap.newKeySet();
  }

  public static <T> Set<T> createConcurrentSet(HashingStrategy<? super T> strategy) {
    if (strategy == HashingStrategy.IDENTITY) return createConcurrentIdentitySet();
    // Any strategy other than IDENTITY is ignored here and elements compare by equals and
    // hashCode, unlike the platform, which hashes with the strategy given.
    return ConcurrentHashMap.newKeySet();
  }

  /** A thread-safe int-keyed map over a ConcurrentHashMap. */
  public static <V> com.intellij.util.containers.ConcurrentIntObjectMap<V> createConcurrentIntObjectMap() {
    ConcurrentHashMap<Integer, V> map = new ConcurrentHashMap<>();
    return new com.intellij.util.containers.ConcurrentIntObjectMap<V>() {
      @Override public V get(int key) { return map.get(key); }
      @Override public V put(int key, V value) { return map.put(key, value); }
      @Override public V remove(int key) { return map.remove(key); }
      @Override public java.util.Collection<V> values() { return map.values(); }
      @Override public int size() { return map.size(); }
      @Override public void clear() { map.clear(); }
    };
  }
}
