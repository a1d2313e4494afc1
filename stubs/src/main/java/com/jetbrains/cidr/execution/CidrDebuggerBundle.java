// Stand-in for the C-family engine: the message bundle CidrDebuggerBundle (plain values for the keys this program uses).
package com.jetbrains.cidr.execution;

import com.intellij.DynamicBundle;

public final class CidrDebuggerBundle extends DynamicBundle {
  public static final String BUNDLE = "messages.CidrDebuggerBundle";
  private static final CidrDebuggerBundle INSTANCE = new CidrDebuggerBundle();

  private CidrDebuggerBundle() {
    super(BUNDLE);
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static java.util.function.Supplier<String> messagePointer(String key, Object... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
