// Stand-in for the C-family engine: a header map that can be filled.
package com.jetbrains.cidr.lang.hmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class OCMutableHeaderMap implements OCHeaderMap {
  private final Map<String, String> myEntries;

  protected OCMutableHeaderMap(int capacity) {
    myEntries = new LinkedHashMap<>(Math.max(capacity, 1));
  }

  public static OCMutableHeaderMap create(int capacity) {
    return new OCMutableHeaderMap(capacity);
  }

  public void put(String name, String path) {
    myEntries.put(name, path);
  }

  public void remove(String name) {
    myEntries.remove(name);
  }

  /** Removes the entry only where the name maps to that path; whether it did. */
  public boolean remove(String name, String path) {
    return myEntries.remove(name, path);
  }

  @Override
  public String get(String name) {
    return myEntries.get(name);
  }

  @Override
  public Map<String, String> asMap() {
    return Collections.unmodifiableMap(myEntries);
  }
}
