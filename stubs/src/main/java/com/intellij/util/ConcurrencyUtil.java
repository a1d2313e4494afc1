// Stand-in for the IDE platform: helpers for concurrent maps.
package com.intellij.util;

import java.util.concurrent.ConcurrentMap;

public final class ConcurrencyUtil {
  private ConcurrencyUtil() {
  }

  /** Puts the value unless the key has one already; returns the value the map now holds. */
  public static <K, V> V cacheOrGet(ConcurrentMap<K, V> map, K key, V defaultValue) {
    V v = map.get(key);
    if (v != null) return v;
    V prev = map.putIfAbsent(key, defaultValue);
    return prev == null ? defaultValue : prev;
  }
}
