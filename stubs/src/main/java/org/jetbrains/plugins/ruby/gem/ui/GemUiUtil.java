// Stand-in for the Ruby plug-in: texts about gems.
package org.jetbrains.plugins.ruby.gem.ui;

import org.jetbrains.plugins.ruby.gem.GemDependency;

import java.util.Map;

public final class GemUiUtil {
  private GemUiUtil() {
  }

  /** The errors one a line; null when there are none. */
  public static String buildInstallErrorsText(Map<GemDependency, String> errors) {
    if (errors.isEmpty()) return null;
    StringBuilder text = new StringBuilder();
    for (Map.Entry<GemDependency, String> each : errors.entrySet()) {
      if (text.length() > 0) text.append('\n');
      text.append(each.getKey()).append(": ").append(each.getValue());
    }
    return text.toString();
  }
}
