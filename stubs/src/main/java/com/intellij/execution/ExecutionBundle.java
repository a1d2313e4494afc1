// Stand-in for the IDE platform: the message bundle ExecutionBundle (plain values for the keys this program uses).
package com.intellij.execution;

import com.intellij.DynamicBundle;

public final class ExecutionBundle extends DynamicBundle {
  public static final String BUNDLE = "messages.ExecutionBundle";
  private static final ExecutionBundle INSTANCE = new ExecutionBundle();

  private ExecutionBundle() {
    super(BUNDLE);
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
