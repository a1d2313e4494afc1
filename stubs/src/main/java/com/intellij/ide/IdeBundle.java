// Stand-in for the IDE platform: the IDE's own messages (the few texts the program names).
package com.intellij.ide;

import java.text.MessageFormat;
import java.util.Map;

public final class IdeBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "ide.notnow.action", "Not Now",
    "ide.postpone.action", "Postpone",
    "ide.restart.action", "Restart",
    "ide.shutdown.action", "Shut Down",
    "node.call.hierarchy.N.usages", "{0, choice, 1#1 usage|2#{0,number} usages}",
    "node.hierarchy.invalid", "[Invalid]",
    "untrusted.project.dialog.title", "Trust Project?",
    "untrusted.project.dialog.text", "The project may run code when it is opened.",
    "untrusted.project.dialog.trust.button", "Trust Project",
    "untrusted.project.dialog.distrust.button", "Don't Trust");

  private IdeBundle() {
  }

  /** The message for the key with its {n} parameters filled in; "!key!" for an unknown key. */
  public static String message(String key, Object... params) {
    String pattern = MESSAGES.get(key);
    if (pattern == null) return "!" + key + "!";
    return params.length == 0 && !pattern.contains("{") ? pattern : MessageFormat.format(pattern, params);
  }
}
