// Stand-in for the IDE platform: a concurrent map that computes a missing value from its key on get.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;

public final class ConcurrentFactoryMap<K, V> extends ConcurrentHashMap<K, V> {
  private final Function<? super K, ? extends V> myComputeValue;

  private ConcurrentFactoryMap(@NotNull Function<? super K, ? extends V> computeValue) {
    myComputeValue = computeValue;
  }

  public static <K, V> @NotNull ConcurrentMap<K, V> createMap(@NotNull Function<? super K, ? extends V> computeValue) {
    return new ConcurrentFactoryMap<>(computeValue);
  }

  @SuppressWarnings("unchecked")
  @Override
  public V get(Object key) {
    V value = super.get(key);
    if (value == null && key != null) {
      V computed = myComputeValue.apply((K)key);
      // Null results stay uncached, so the factory reruns on every get; the platform caches null.
      if (computed == null) return null;
      V previous = putIfAbsent((K)key, computed);
      value = previous != null ? previous : computed;
    }
    return value;
  }
}
