// Stand-in for the IDE platform: a scratch map shared by the conditions of one pattern match.
package com.intellij.util;

import com.intellij.openapi.util.Key;

import java.util.HashMap;
import java.util.Map;

public class ProcessingContext {
  private Map<Object, Object> myMap;

  public ProcessingContext() {
  }

  public Object get(Object key) {
    return myMap == null ? null : myMap.get(key);
  }

  public void put(Object key, Object value) {
    if (myMap == null) myMap = new HashMap<>();
    myMap.put(key, value);
  }

  @SuppressWarnings("unchecked")
  public <T> T get(Key<T> key) {
    return (T)get((Object)key);
  }

  public <T> void put(Key<T> key, T value) {
    put((Object)key, value);
  }
}
