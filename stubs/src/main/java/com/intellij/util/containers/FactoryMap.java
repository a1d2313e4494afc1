// Stand-in for the IDE platform: a map that makes the value of a key on its first get.
package com.intellij.util.containers;

import java.util.HashMap;
import java.util.function.Function;

public final class FactoryMap<K, V> extends HashMap<K, V> {
  private final Function<? super K, ? extends V> myFactory;

  private FactoryMap(Function<? super K, ? extends V> factory) {
    myFactory = factory;
  }

  public static <K, V> java.util.Map<K, V> create(Function<? super K, ? extends V> factory) {
    return new FactoryMap<>(factory);
  }

  @Override
  @SuppressWarnings("unchecked")
  public V get(Object key) {
    V value = super.get(key);
    if (value == null && !containsKey(key)) {
      value = myFactory.apply((K)key);
      put((K)key, value);
    }
    return value;
  }
}
