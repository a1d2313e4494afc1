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
}
