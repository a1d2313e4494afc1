// Stand-in for the IDE platform: a map from objects to int values (the members the program calls).
package com.intellij.util.containers;

public interface ObjectIntMap<K> {
  /** The value for the key, 0 when absent. */
  int get(K key);

  /** Stores the value; returns the previous one, 0 when absent. */
  int put(K key, int value);

  int getOrDefault(K key, int defaultValue);

  boolean containsKey(K key);

  int size();
}
