// Stand-in for the IDE platform: a map that makes the value of a key on its first get.
package com.intellij.util.containers;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

public final class FactoryMap<K, V> extends AbstractMap<K, V> {
  private final Function<? super K, ? extends V> myFactory;
  private final Map<K, V> myMap;

  private FactoryMap(Function<? super K, ? extends V> factory, Map<K, V> map) {
    myFactory = factory;
    myMap = map;
  }

  public static <K, V> java.util.Map<K, V> create(Function<? super K, ? extends V> factory) {
    return new FactoryMap<>(factory, new HashMap<>());
  }

  /** The map kept in the one the creator makes (e.g. a LinkedHashMap for first-use order). */
  public static <K, V> java.util.Map<K, V> createMap(Function<? super K, ? extends V> factory, Supplier<? extends Map<K, V>> mapCreator) {
    return new FactoryMap<>(factory, mapCreator.get());
  }

  @Override
  @SuppressWarnings("unchecked")
  public V get(Object key) {
    V value = myMap.get(key);
    if (value == null && !myMap.containsKey(key)) {
      value = myFactory.apply((K)key);
      myMap.put((K)key, value);
    }
    return value;
  }

  @Override
  public V put(K key, V value) {
    return myMap.put(key, value);
  }

  @Override
  public Set<Entry<K, V>> entrySet() {
    return myMap.entrySet();
  }
}
