// Stand-in for the C-family engine: interns symbol names so that equal names share one string.
package com.jetbrains.cidr.lang.symbols.symtable;

import java.util.concurrent.ConcurrentHashMap;

public final class OCNamesInterner {
  private static final ConcurrentHashMap<String, String> NAMES = new ConcurrentHashMap<>();

  private OCNamesInterner() {
  }

  public static String intern(String name) {
    if (name == null) return null;
    String previous = NAMES.putIfAbsent(name, name);
    return previous != null ? previous : name;
  }
}
