// Stand-in for the IDE platform: collection helpers.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.util.Function;
import com.intellij.util.Processor;
import gnu.trove.TObjectHashingStrategy;
import gnu.trove.TObjectIdentityHashingStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ContainerUtil {
  public static <T, V> java.util.List<V> flatMap(Iterable<? extends T> items, Function<? super T, ? extends java.util.List<? extends V>> mapper) {
    java.util.List<V> result = new java.util.ArrayList<>();
    for (T each : items) result.addAll(mapper.fun(each));
    return result;
  }

  private ContainerUtil() {
  }

  @SafeVarargs
  public static <T> HashSet<T> newHashSet(T... elements) {
    HashSet<T> set = new HashSet<>(Math.max(16, elements.length * 2));
    Collections.addAll(set, elements);
    return set;
  }

  public static <T> HashSet<T> newHashSet(Iterable<? extends T> elements) {
    HashSet<T> set = new HashSet<>();
    for (T t : elements) set.add(t);
    return set;
  }

  @SafeVarargs
  public static <T> LinkedHashSet<T> newLinkedHashSet(T... elements) {
    return new LinkedHashSet<>(Arrays.asList(elements));
  }

  public static <T> LinkedHashSet<T> newLinkedHashSet(Iterable<? extends T> elements) {
    LinkedHashSet<T> set = new LinkedHashSet<>();
    for (T t : elements) set.add(t);
    return set;
  }

  public static <K, V> HashMap<K, V> newHashMap() {
    return new HashMap<>();
  }

  public static <K, V> Map<K, V> newHashMap(Map<? extends K, ? extends V> map) {
    return new HashMap<>(map);
  }

  @SafeVarargs
  public static <K, V> Map<K, V> newHashMap(Pair<? extends K, ? extends V> first, Pair<? extends K, ? extends V>... entries) {
    Map<K, V> map = new HashMap<>();
    map.put(first.getFirst(), first.getSecond());
    for (Pair<? extends K, ? extends V> entry : entries) map.put(entry.getFirst(), entry.getSecond());
    return map;
  }

  public static <T> ArrayList<T> newArrayList() {
    return new ArrayList<>();
  }

  @SafeVarargs
  public static <T> ArrayList<T> newArrayList(T... elements) {
    return new ArrayList<>(Arrays.asList(elements));
  }

  public static <T> ArrayList<T> newArrayList(Iterable<? extends T> elements) {
    ArrayList<T> list = new ArrayList<>();
    for (T t : elements) list.add(t);
    return list;
  }

  public static <T> List<T> immutableList(List<? extends T> list) {
    return java.util.Collections.unmodifiableList(new java.util.ArrayList<>(list));
  }

  /** A set comparing its elements by the strategy. */
  @SafeVarargs
  public static <T> Set<T> newTroveSet(HashingStrategy<? super T> strategy, T... items) {
    // Items sit in a list that is scanned linearly and compared only by the strategy's equals, and
    // its hash is never used. The remove inherited from AbstractSet compares with Object.equals,
    // not the strategy, unlike the platform's hashed set.
    Set<T> result = new java.util.AbstractSet<T>() {
      private final java.util.List<T> myItems = new java.util.ArrayList<>();

      @Override
      @SuppressWarnings("unchecked")
      public boolean contains(Object o) {
        for (T each : myItems) if (strategy.equals(each, (T)o)) return true;
        return false;
      }

      @Override
      public boolean add(T t) {
        if (contains(t)) return false;
        return myItems.add(t);
      }

      @Override
      public java.util.Iterator<T> iterator() {
        return myItems.iterator();
      }

      @Override
      public int size() {
        return myItems.size();
      }
    };
    java.util.Collections.addAll(result, items);
    return result;
  }

  public static <T> Set<T> newConcurrentSet() {
    return ConcurrentHashMap.newKeySet();
  }

  public static <K, V> ConcurrentMap<K, V> newConcurrentMap() {
    return new ConcurrentHashMap<>();
  }

  /** Values held strongly by the stand-in. */
  public static <K, V> ConcurrentMap<K, V> createConcurrentSoftValueMap() {
    return new ConcurrentHashMap<>();
  }

  public static <T> Set<T> union(Collection<? extends T> a, Collection<? extends T> b) {
    Set<T> result = new LinkedHashSet<>(a);
    result.addAll(b);
    return result;
  }

  @SafeVarargs
  public static <T> Set<T> set(T... items) {
    return new HashSet<>(Arrays.asList(items));
  }

  @SafeVarargs
  public static <T> Set<T> immutableSet(T... items) {
    return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(items)));
  }

  public static <T> List<T> emptyList() {
    return Collections.emptyList();
  }

  public static <T> List<T> createMaybeSingletonList(@org.jetbrains.annotations.Nullable T element) {
    return element == null ? Collections.emptyList() : Collections.singletonList(element);
  }

  public static <T> boolean process(Iterable<? extends T> iterable, Processor<? super T> processor) {
    for (T t : iterable) {
      if (!processor.process(t)) return false;
    }
    return true;
  }

  public static <T> boolean process(T[] array, Processor<? super T> processor) {
    for (T t : array) {
      if (!processor.process(t)) return false;
    }
    return true;
  }

  public static <T> boolean process(List<? extends T> list, Processor<? super T> processor) {
    for (T t : list) {
      if (!processor.process(t)) return false;
    }
    return true;
  }

  public static <T, V> List<V> map(Iterable<? extends T> iterable, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) result.add(mapping.fun(t));
    return result;
  }

  public static <T, V> List<V> map(Collection<? extends T> collection, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>(collection.size());
    for (T t : collection) result.add(mapping.fun(t));
    return result;
  }

  public static <T, V> List<V> map(T[] array, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>(array.length);
    for (T t : array) result.add(mapping.fun(t));
    return result;
  }

  public static <T, V> List<V> mapNotNull(Iterable<? extends T> iterable, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) {
      V v = mapping.fun(t);
      if (v != null) result.add(v);
    }
    return result;
  }

  public static <T, V> List<V> mapNotNull(T[] array, Function<? super T, ? extends V> mapping) {
    return mapNotNull(Arrays.asList(array), mapping);
  }

  public static <T> List<T> filter(Iterable<? extends T> iterable, Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : iterable) {
      if (condition.value(t)) result.add(t);
    }
    return result;
  }

  public static <T> List<T> filter(Collection<? extends T> collection, Condition<? super T> condition) {
    return filter((Iterable<? extends T>)collection, condition);
  }

  public static <T> List<T> filter(T[] array, Condition<? super T> condition) {
    return filter(Arrays.asList(array), condition);
  }

  public static <T> T find(Iterable<? extends T> iterable, Condition<? super T> condition) {
    for (T t : iterable) {
      if (condition.value(t)) return t;
    }
    return null;
  }

  public static <T> T find(T[] array, Condition<? super T> condition) {
    for (T t : array) {
      if (condition.value(t)) return t;
    }
    return null;
  }

  public static <T> boolean exists(Iterable<? extends T> iterable, Condition<? super T> condition) {
    return find(iterable, condition) != null;
  }

  public static <T> boolean exists(T[] array, Condition<? super T> condition) {
    return find(array, condition) != null;
  }

  public static <T> boolean all(Iterable<? extends T> iterable, Condition<? super T> condition) {
    for (T t : iterable) {
      if (!condition.value(t)) return false;
    }
    return true;
  }

  public static <T> int indexOf(List<? extends T> list, Condition<? super T> condition) {
    for (int i = 0; i < list.size(); i++) {
      if (condition.value(list.get(i))) return i;
    }
    return -1;
  }

  /** The elements of the first collection that the second holds too, in the first one's order. */
  public static <T> Collection<T> intersection(Collection<? extends T> collection1, Collection<? extends T> collection2) {
    List<T> result = new ArrayList<>();
    for (T t : collection1) {
      if (collection2.contains(t)) result.add(t);
    }
    return result;
  }

  public static <T> boolean intersects(Collection<? extends T> collection1, Collection<? extends T> collection2) {
    for (T t : collection1) {
      if (collection2.contains(t)) return true;
    }
    return false;
  }

  public static <T> TObjectHashingStrategy<T> identityStrategy() {
    return new TObjectIdentityHashingStrategy<>();
  }

  public static <T> T getFirstItem(Collection<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.iterator().next();
  }

  public static <T> T getFirstItem(List<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.get(0);
  }

  public static <T> T getFirstItem(Collection<? extends T> items, T defaultResult) {
    return items == null || items.isEmpty() ? defaultResult : items.iterator().next();
  }

  public static <T> T getLastItem(List<? extends T> list) {
    return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
  }

  public static <T> T getLastItem(List<? extends T> list, T def) {
    return list == null || list.isEmpty() ? def : list.get(list.size() - 1);
  }

  public static <T, V> List<Pair<T, V>> zip(Iterable<? extends T> iterable1, Iterable<? extends V> iterable2) {
    List<Pair<T, V>> result = new ArrayList<>();
    Iterator<? extends T> i1 = iterable1.iterator();
    Iterator<? extends V> i2 = iterable2.iterator();
    while (i1.hasNext() && i2.hasNext()) result.add(Pair.create(i1.next(), i2.next()));
    return result;
  }

  public static <T> List<T> subList(List<T> list, int from) {
    return list.subList(Math.min(from, list.size()), list.size());
  }

  public static <T extends Comparable<? super T>> void sort(List<T> list) {
    Collections.sort(list);
  }

  public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
    list.sort(comparator);
  }

  public static <T> void sort(T[] array, Comparator<? super T> comparator) {
    Arrays.sort(array, comparator);
  }

  public static <T> List<T> sorted(Collection<? extends T> list, Comparator<? super T> comparator) {
    List<T> result = new ArrayList<>(list);
    result.sort(comparator);
    return result;
  }

  /** The list in reverse order (a new list). */
  public static <T> List<T> reverse(List<? extends T> list) {
    List<T> result = new ArrayList<>(list);
    Collections.reverse(result);
    return result;
  }

  /** The elements of the collections, one after the other. */
  public static <T> List<T> flatten(java.util.Collection<? extends java.util.Collection<? extends T>> collections) {
    List<T> result = new java.util.ArrayList<>();
    for (java.util.Collection<? extends T> each : collections) result.addAll(each);
    return result;
  }

  public static <T> List<T> concat(List<? extends T> list1, List<? extends T> list2) {
    List<T> result = new ArrayList<>(list1.size() + list2.size());
    result.addAll(list1);
    result.addAll(list2);
    return result;
  }

  @SafeVarargs
  public static <T> List<T> concat(Iterable<? extends T>... iterables) {
    List<T> result = new ArrayList<>();
    for (Iterable<? extends T> iterable : iterables) {
      for (T t : iterable) result.add(t);
    }
    return result;
  }

  @SafeVarargs
  public static <T> List<T> append(List<? extends T> list, T... values) {
    List<T> result = new ArrayList<>(list);
    Collections.addAll(result, values);
    return result;
  }

  @SafeVarargs
  public static <T> List<T> prepend(List<? extends T> list, T... values) {
    List<T> result = new ArrayList<>(Arrays.asList(values));
    result.addAll(list);
    return result;
  }

  public static <T> void addIfNotNull(Collection<? super T> result, T element) {
    if (element != null) result.add(element);
  }

  @SafeVarargs
  public static <T> void addAllNotNull(Collection<? super T> result, T... elements) {
    for (T element : elements) {
      if (element != null) result.add(element);
    }
  }

  public static <T> void addAllNotNull(Collection<? super T> result, Iterable<? extends T> elements) {
    if (elements == null) return;
    for (T element : elements) {
      if (element != null) result.add(element);
    }
  }

  @SafeVarargs
  public static <T, C extends Collection<? super T>> C addAll(C collection, T... elements) {
    Collections.addAll(collection, elements);
    return collection;
  }

  public static <T, C extends Collection<? super T>> C addAll(C collection, Iterable<? extends T> elements) {
    for (T t : elements) collection.add(t);
    return collection;
  }

  public static <T> void removeDuplicates(Collection<T> collection) {
    Set<T> seen = new HashSet<>();
    collection.removeIf(t -> !seen.add(t));
  }

  public static <K, V> MultiMap<K, V> groupBy(Iterable<? extends V> collection, Function<? super V, ? extends K> grouper) {
    MultiMap<K, V> result = MultiMap.createLinked();
    for (V v : collection) result.putValue(grouper.fun(v), v);
    return result;
  }

  public static <T> List<T> collect(Iterator<? extends T> iterator) {
    List<T> result = new ArrayList<>();
    while (iterator.hasNext()) result.add(iterator.next());
    return result;
  }

  public static boolean isEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  public static <T> void trimToSize(ArrayList<T> list) {
    list.trimToSize();
  }

  public static <T> java.util.List<T> trimToSize(java.util.List<T> list) {
    return list.isEmpty() ? java.util.Collections.emptyList() : new ArrayList<>(list);
  }

  /** The values the mapper gives for the array's items, in order. */
  public static <T, V> Object[] map2Array(java.util.Collection<? extends T> collection, com.intellij.util.Function<? super T, ? extends V> mapper) {
    Object[] result = new Object[collection.size()];
    int i = 0;
    for (T each : collection) result[i++] = mapper.fun(each);
    return result;
  }

  public static <T, V> Object[] map2Array(T[] array, java.util.function.Function<? super T, ? extends V> mapper) {
    Object[] result = new Object[array.length];
    for (int i = 0; i < array.length; i++) result[i] = mapper.apply(array[i]);
    return result;
  }

  public static <T, V> java.util.Set<V> map2Set(java.util.Collection<? extends T> collection, java.util.function.Function<? super T, ? extends V> mapper) {
    java.util.Set<V> result = new java.util.LinkedHashSet<>();
    for (T each : collection) result.add(mapper.apply(each));
    return result;
  }

  /** A set that does not keep its elements alive. */
  public static <T> java.util.Set<T> createWeakSet() {
    return java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
  }

  /** A concurrent map (the stand-in keeps its entries strongly). */
  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createConcurrentWeakKeyWeakValueMap() {
    return new java.util.concurrent.ConcurrentHashMap<>();
  }

  /** A concurrent map (the stand-in keeps its entries strongly). */
  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createConcurrentWeakKeySoftValueMap() {
    return new java.util.concurrent.ConcurrentHashMap<>();
  }

  public static <T> List<T> unmodifiableOrEmptyList(List<? extends T> list) {
    return list == null || list.isEmpty() ? java.util.Collections.emptyList() : java.util.Collections.unmodifiableList(list);
  }

  public static <T> List<T> notNullize(List<T> list) {
    return list == null ? java.util.Collections.emptyList() : list;
  }

  @SafeVarargs
  public static <T> T[] ar(T... elements) {
    return elements;
  }

  public static <T> List<T> findAll(Collection<? extends T> collection, Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T each : collection) if (condition.value(each)) result.add(each);
    return result;
  }

  /** A map of the pairs the function gives for the elements (later keys win). */
  public static <T, K, V> java.util.Map<K, V> map2Map(Collection<? extends T> collection, Function<? super T, ? extends Pair<? extends K, ? extends V>> mapper) {
    java.util.Map<K, V> result = new java.util.HashMap<>();
    for (T each : collection) {
      Pair<? extends K, ? extends V> pair = mapper.fun(each);
      result.put(pair.first, pair.second);
    }
    return result;
  }

  /** The values keyed by what the function gives for each. */
  public static <K, V> java.util.Map<K, V> newMapFromValues(java.util.Iterator<? extends V> values, java.util.function.Function<? super V, ? extends K> keyOf) {
    java.util.Map<K, V> result = new java.util.HashMap<>();
    while (values.hasNext()) {
      V value = values.next();
      result.put(keyOf.apply(value), value);
    }
    return result;
  }
}
