// Stand-in for the IDE platform: a map from a key to a collection of values (a list unless createCollection says otherwise).
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;

public class MultiMap<K, V> {
  protected final Map<K, Collection<V>> myMap;
  private Collection<V> values;

  public MultiMap() {
    myMap = createMap();
  }

  public MultiMap(Map<K, Collection<V>> map) {
    myMap = map;
  }

  public MultiMap(MultiMap<? extends K, ? extends V> toCopy) {
    this();
    putAllValues(toCopy);
  }

  protected Map<K, Collection<V>> createMap() {
    return new HashMap<>();
  }

  protected Collection<V> createCollection() {
    return new ArrayList<>();
  }

  protected Collection<V> createEmptyCollection() {
    return Collections.emptyList();
  }

  public MultiMap<K, V> copy() {
    MultiMap<K, V> copy = new MultiMap<K, V>(createMap()) {
      @Override
      protected Collection<V> createCollection() {
        return MultiMap.this.createCollection();
      }

      @Override
      protected Collection<V> createEmptyCollection() {
        return MultiMap.this.createEmptyCollection();
      }
    };
    copy.putAllValues(this);
    return copy;
  }

  public void putAllValues(MultiMap<? extends K, ? extends V> from) {
    for (Map.Entry<? extends K, ? extends Collection<? extends V>> entry : from.entrySet()) {
      putValues(entry.getKey(), entry.getValue());
    }
  }

  public void putAllValues(Map<? extends K, ? extends V> from) {
    for (Map.Entry<? extends K, ? extends V> entry : from.entrySet()) {
      putValue(entry.getKey(), entry.getValue());
    }
  }

  public void putValues(K key, Collection<? extends V> values) {
    Collection<V> list = getOrCreate(key);
    list.addAll(values);
  }

  public void putValue(K key, V value) {
    getOrCreate(key).add(value);
  }

  private Collection<V> getOrCreate(K key) {
    Collection<V> list = myMap.get(key);
    if (list == null) {
      list = createCollection();
      myMap.put(key, list);
    }
    return list;
  }

  public Set<Map.Entry<K, Collection<V>>> entrySet() {
    return myMap.entrySet();
  }

  public boolean isEmpty() {
    if (myMap.isEmpty()) return true;
    for (Collection<V> values : myMap.values()) {
      if (!values.isEmpty()) return false;
    }
    return true;
  }

  public boolean containsKey(K key) {
    return myMap.containsKey(key);
  }

  /** The values of the key, an empty collection when there are none (never null). */
  public Collection<V> get(K key) {
    Collection<V> collection = myMap.get(key);
    return collection == null ? createEmptyCollection() : collection;
  }

  /** The values of the key, created (and kept) when missing, for the caller to change. */
  public Collection<V> getModifiable(K key) {
    return getOrCreate(key);
  }

  public Set<K> keySet() {
    return myMap.keySet();
  }

  public int size() {
    return myMap.size();
  }

  public void put(K key, Collection<V> values) {
    myMap.put(key, values);
  }

  public Collection<V> remove(K key) {
    return myMap.remove(key);
  }

  public boolean remove(K key, V value) {
    Collection<V> values = myMap.get(key);
    if (values != null && values.remove(value)) {
      if (values.isEmpty()) myMap.remove(key);
      return true;
    }
    return false;
  }

  /** All values of all keys together. */
  public Collection<V> values() {
    // Unlike the platform, whose values() is a live view over every key's collection, this stub
    // returns a new list copied at call time, so values put later never show up in it.
    List<V> result = new ArrayList<>();
    for (Collection<V> values : myMap.values()) result.addAll(values);
    return result;
  }

  public void clear() {
    myMap.clear();
  }

  public void forEach(BiConsumer<? super K, ? super V> action) {
    for (Map.Entry<K, Collection<V>> entry : myMap.entrySet()) {
      for (V value : entry.getValue()) action.accept(entry.getKey(), value);
    }
  }

  public static <K, V> MultiMap<K, V> create() {
    return new MultiMap<>();
  }

  public static <K, V> MultiMap<K, V> createLinked() {
    return new MultiMap<K, V>(new LinkedHashMap<>());
  }

  public static <K, V> MultiMap<K, V> createSet() {
    return new MultiMap<K, V>() {
      @Override
      protected Collection<V> createCollection() {
        return new HashSet<>();
      }

      @Override
      protected Collection<V> createEmptyCollection() {
        return Collections.emptySet();
      }
    };
  }

  public static <K, V> MultiMap<K, V> createLinkedSet() {
    return new MultiMap<K, V>(new LinkedHashMap<>()) {
      @Override
      protected Collection<V> createCollection() {
        return new LinkedHashSet<>();
      }

      @Override
      protected Collection<V> createEmptyCollection() {
        return Collections.emptySet();
      }
    };
  }

  public static <K, V> MultiMap<K, V> createConcurrent() {
    return new MultiMap<K, V>(new ConcurrentHashMap<>()) {
      @Override
      protected Collection<V> createCollection() {
        return new ConcurrentLinkedQueue<>();
      }

      @Override
      public void putValue(K key, V value) {
        myMap.computeIfAbsent(key, k -> createCollection()).add(value);
      }
    };
  }

  public static <K, V> MultiMap<K, V> createConcurrentSet() {
    return new MultiMap<K, V>(new ConcurrentHashMap<>()) {
      @Override
      protected Collection<V> createCollection() {
        return ConcurrentHashMap.newKeySet();
      }

      @Override
      protected Collection<V> createEmptyCollection() {
        return Collections.emptySet();
      }

      @Override
      public void putValue(K key, V value) {
        myMap.computeIfAbsent(key, k -> createCollection()).add(value);
      }
    };
  }

  private static final MultiMap<?, ?> EMPTY = new MultiMap<Object, Object>(Collections.emptyMap());

  @SuppressWarnings("unchecked")
  public static <K, V> MultiMap<K, V> empty() {
    return (MultiMap<K, V>)EMPTY;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || o instanceof MultiMap && myMap.equals(((MultiMap<?, ?>)o).myMap);
  }

  @Override
  public int hashCode() {
    return myMap.hashCode();
  }

  @Override
  public String toString() {
    return myMap.toString();
  }
}
