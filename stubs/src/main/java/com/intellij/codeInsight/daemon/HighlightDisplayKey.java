// Stand-in for the IDE platform: the key of an inspection in the settings.
package com.intellij.codeInsight.daemon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HighlightDisplayKey {
  private static final Map<String, HighlightDisplayKey> KEYS = new ConcurrentHashMap<>();
  private final String name;

  private HighlightDisplayKey(String name) { this.name = name; }

  public static HighlightDisplayKey find(String name) { return KEYS.get(name); }
  public static HighlightDisplayKey register(String name) { return KEYS.computeIfAbsent(name, HighlightDisplayKey::new); }
  public String getID() { return name; }

  @Override public String toString() { return name; }
}
