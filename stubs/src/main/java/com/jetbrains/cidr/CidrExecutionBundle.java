// Stand-in for the C-family engine (execution): the engine's execution message bundle.
package com.jetbrains.cidr;

import com.intellij.DynamicBundle;

public final class CidrExecutionBundle extends DynamicBundle {
  public static final String BUNDLE = "messages.CidrExecutionBundle";
  private static final CidrExecutionBundle INSTANCE = new CidrExecutionBundle();

  private CidrExecutionBundle() {
    super(BUNDLE);
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
