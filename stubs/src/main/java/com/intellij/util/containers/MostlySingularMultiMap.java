// Stand-in for the IDE platform: a multi-map that keeps a single value per key without a list around it.
package com.intellij.util.containers;

import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MostlySingularMultiMap<K, V> {
  /** A key's value is either the value itself or, for more than one, a ValueList. */
  protected final Map<K, Object> myMap;

  public MostlySingularMultiMap() {
    myMap = createMap();
  }

  protected Map<K, Object> createMap() {
    return new HashMap<>();
  }

  private static final class ValueList extends ArrayList<Object> {
    ValueList(int capacity) {
      super(capacity);
    }
  }

  public void add(K key, V value) {
    Object current = myMap.get(key);
    if (current == null) {
      myMap.put(key, value);
    }
    else if (current instanceof ValueList) {
      ((ValueList)current).add(value);
    }
    else {
      ValueList list = new ValueList(2);
      list.add(current);
      list.add(value);
      myMap.put(key, list);
    }
  }

  public boolean remove(K key, V value) {
    Object current = myMap.get(key);
    if (current == null) return false;
    if (current instanceof ValueList) {
      ValueList list = (ValueList)current;
      boolean removed = list.remove(value);
      if (list.isEmpty()) myMap.remove(key);
      else if (list.size() == 1) myMap.put(key, list.get(0));
      return removed;
    }
    if (current.equals(value)) {
      myMap.remove(key);
      return true;
    }
    return false;
  }

  public Set<K> keySet() {
    return myMap.keySet();
  }

  public boolean isEmpty() {
    return myMap.isEmpty();
  }

  public boolean containsKey(K key) {
    return myMap.containsKey(key);
  }

  public boolean contains(K key, V value) {
    Object current = myMap.get(key);
    if (current == null) return false;
    if (current instanceof ValueList) return ((ValueList)current).contains(value);
    return current.equals(value);
  }

  /** Hands each value of the key to the processor; false when the processor stopped. */
  @SuppressWarnings("unchecked")
  public boolean processForKey(K key, Processor<? super V> p) {
    Object current = myMap.get(key);
    if (current == null) return true;
    if (current instanceof ValueList) {
      for (Object o : new ArrayList<>((ValueList)current)) {
        if (!p.process((V)o)) return false;
      }
      return true;
    }
    return p.process((V)current);
  }

  @SuppressWarnings("unchecked")
  public boolean processAllValues(Processor<? super V> p) {
    for (Object current : new ArrayList<>(myMap.values())) {
      if (current instanceof ValueList) {
        for (Object o : (ValueList)current) {
          if (!p.process((V)o)) return false;
        }
      }
      else if (!p.process((V)current)) {
        return false;
      }
    }
    return true;
  }

  /** The number of keys. */
  public int size() {
    return myMap.size();
  }

  @SuppressWarnings("unchecked")
  public Iterable<V> get(K key) {
    Object current = myMap.get(key);
    if (current == null) return Collections.emptyList();
    if (current instanceof ValueList) {
      List<V> copy = new ArrayList<>();
      for (Object o : (ValueList)current) copy.add((V)o);
      return copy;
    }
    return Collections.singletonList((V)current);
  }

  public void compact() {
    for (Object current : myMap.values()) {
      if (current instanceof ValueList) ((ValueList)current).trimToSize();
    }
  }

  @SuppressWarnings("unchecked")
  public void addAll(MostlySingularMultiMap<K, V> other) {
    for (Map.Entry<K, Object> entry : other.myMap.entrySet()) {
      Object value = entry.getValue();
      if (value instanceof ValueList) {
        for (Object o : (ValueList)value) add(entry.getKey(), (V)o);
      }
      else {
        add(entry.getKey(), (V)value);
      }
    }
  }

  public void clear() {
    myMap.clear();
  }

  @Override
  public String toString() {
    return myMap.toString();
  }

  private static final MostlySingularMultiMap<?, ?> EMPTY = new EmptyMap();

  @SuppressWarnings("unchecked")
  public static <K, V> MostlySingularMultiMap<K, V> emptyMap() {
    return (MostlySingularMultiMap<K, V>)EMPTY;
  }

  private static final class EmptyMap extends MostlySingularMultiMap<Object, Object> {
    @Override
    protected Map<Object, Object> createMap() {
      return Collections.emptyMap();
    }

    @Override
    public void add(Object key, Object value) {
      throw new UnsupportedOperationException("the empty map does not change");
    }
  }
}
