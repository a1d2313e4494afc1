// Stand-in for the IDE platform: the declarative options panel of an inspection (controls listed, not shown).
package com.intellij.codeInspection.options;

import java.util.Arrays;
import java.util.List;

public final class OptPane {
  public static final OptPane EMPTY = new OptPane(List.of());
  private final List<Object> components;

  private OptPane(List<Object> components) { this.components = components; }

  public List<Object> components() { return components; }

  public static OptPane pane(Object... components) { return new OptPane(Arrays.asList(components)); }

  public static Object checkbox(String bindId, String label, Object... children) { return new String[]{bindId, label}; }
}
