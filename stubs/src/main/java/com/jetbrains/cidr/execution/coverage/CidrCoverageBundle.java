// Stand-in for the C-family engine: the messages of its coverage support (messages/CidrCoverageBundle.properties).
package com.jetbrains.cidr.execution.coverage;

import com.intellij.DynamicBundle;

public final class CidrCoverageBundle extends DynamicBundle {
  private static final CidrCoverageBundle INSTANCE = new CidrCoverageBundle();

  private CidrCoverageBundle() {
    super("messages.CidrCoverageBundle");
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
