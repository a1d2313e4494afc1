// Stand-in for the IDE platform: collection helpers.
package com.intellij.util.containers;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  @SafeVarargs
  public static <T> HashSet<T> newHashSet(T... elements) {
    HashSet<T> set = new HashSet<>(Math.max(16, elements.length * 2));
    java.util.Collections.addAll(set, elements);
    return set;
  }

  public static <K, V> HashMap<K, V> newHashMap() {
    return new HashMap<>();
  }

  public static <T> Set<T> union(Collection<? extends T> a, Collection<? extends T> b) {
    Set<T> result = new LinkedHashSet<>(a);
    result.addAll(b);
    return result;
  }

  public static <K, V> Map<K, V> newHashMap(Map<? extends K, ? extends V> map) {
    return new HashMap<>(map);
  }

  @SafeVarargs
  public static <T> Set<T> set(T... items) {
    return new HashSet<>(java.util.Arrays.asList(items));
  }
}
