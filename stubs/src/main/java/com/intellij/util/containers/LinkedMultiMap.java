// Stand-in for the IDE platform: a multimap that keeps its keys in the order they were added.
package com.intellij.util.containers;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LinkedMultiMap<K, V> extends MultiMap<K, V> {
  public LinkedMultiMap() {
    super(new LinkedHashMap<>());
  }

  @Override
  protected Map<K, Collection<V>> createMap() {
    return new LinkedHashMap<>();
  }
}
