// Stand-in for the IDE platform: the core messages of the IDE (the few texts the program names).
package com.intellij.ide;

import java.text.MessageFormat;
import java.util.Map;
import java.util.function.Supplier;

public final class IdeCoreBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "title.new.project", "New Project");

  private IdeCoreBundle() {
  }

  /** The message for the key with its {n} parameters filled in; "!key!" for an unknown key. */
  public static String message(String key, Object... params) {
    String pattern = MESSAGES.get(key);
    if (pattern == null) return "!" + key + "!";
    return params.length == 0 && !pattern.contains("{") ? pattern : MessageFormat.format(pattern, params);
  }

  public static Supplier<String> messagePointer(String key, Object... params) {
    return () -> message(key, params);
  }
}
