// Stand-in for the IDE platform: a hash map from objects to int values.
package com.intellij.util.containers;

import java.util.HashMap;
import java.util.Map;

public class ObjectIntHashMap<K> implements ObjectIntMap<K> {
  private final Map<K, Integer> myMap = new HashMap<>();

  public ObjectIntHashMap() {
  }

  @Override
  public int get(K key) {
    return getOrDefault(key, 0);
  }

  @Override
  public int put(K key, int value) {
    Integer old = myMap.put(key, value);
    return old == null ? 0 : old;
  }

  @Override
  public int getOrDefault(K key, int defaultValue) {
    Integer value = myMap.get(key);
    return value == null ? defaultValue : value;
  }

  @Override
  public boolean containsKey(K key) {
    return myMap.containsKey(key);
  }

  @Override
  public int size() {
    return myMap.size();
  }
}
