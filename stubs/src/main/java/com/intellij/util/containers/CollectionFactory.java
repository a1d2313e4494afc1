// Stand-in for the IDE platform: factories of the platform's special maps. The soft map here holds its values
// strongly: the headless host keeps whatever it caches for its short run.
package com.intellij.util.containers;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class CollectionFactory {
  private CollectionFactory() {
  }

  public static <K, V> ConcurrentMap<K, V> createConcurrentSoftMap() {
    return new ConcurrentHashMap<>();
  }

  /** Values held strongly here (see the head comment). */
  public static <K, V> ConcurrentMap<K, V> createConcurrentSoftValueMap() {
    return new ConcurrentHashMap<>();
  }

  /** Keys and values held strongly here (see the head comment). */
  public static <K, V> ConcurrentMap<K, V> createConcurrentWeakKeySoftValueMap() {
    return new ConcurrentHashMap<>();
  }

  /** Keys held strongly and compared by equals here (symbols compare by identity unless they say otherwise). */
  public static <K, V> ConcurrentMap<K, V> createConcurrentWeakIdentityMap() {
    return new ConcurrentHashMap<>();
  }

  /** A set of file paths, compared as paths: separators unified, a trailing separator ignored. */
  public static java.util.Set<String> createFilePathSet(java.util.Collection<String> paths) {
    java.util.Set<String> result = new java.util.TreeSet<>((a, b) -> normalizePath(a).compareTo(normalizePath(b)));
    result.addAll(paths);
    return result;
  }

  private static String normalizePath(String path) {
    String result = path.replace('\\', '/');
    while (result.length() > 1 && result.endsWith("/")) result = result.substring(0, result.length() - 1);
    return result;
  }

  /** A set of file paths (compared as written here, case-sensitively). */
  public static java.util.Set<String> createFilePathSet() {
    return new java.util.HashSet<>();
  }

  public static <K, V> java.util.Map<K, V> createSmallMemoryFootprintMap() {
    return new java.util.HashMap<>();
  }

  /** Nothing to trim in a plain map. */
  public static void trimMap(java.util.Map<?, ?> map) {
  }
}
