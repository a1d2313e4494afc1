// Stand-in for the IDE platform: the key of an inspection in the settings.
package com.intellij.codeInsight.daemon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HighlightDisplayKey {
  private static final Map<String, HighlightDisplayKey> KEYS = new ConcurrentHashMap<>();
  private final String name;

  private HighlightDisplayKey(String name) { this.name = name; }

  /** The key of an inspection: registered, or that of a `localInspection`/`globalInspection` of plugin.xml with that short name. */
  public static HighlightDisplayKey find(String name) {
    HighlightDisplayKey key = KEYS.get(name);
    if (key != null) return key;
    for (String ep : new String[]{"com.intellij.localInspection", "com.intellij.globalInspection"}) {
      for (com.intellij.idea.ExtensionBean bean : com.intellij.idea.PluginRegistry.INSTANCE.beans(ep)) {
        if (name.equals(bean.get("shortName"))) return register(name);
      }
    }
    return null;
  }
  public static HighlightDisplayKey register(String name) { return KEYS.computeIfAbsent(name, HighlightDisplayKey::new); }
  public String getID() { return name; }

  @Override public String toString() { return name; }
}
