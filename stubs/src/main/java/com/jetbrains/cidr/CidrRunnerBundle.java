// Stand-in for the C-family engine: the message bundle CidrRunnerBundle (plain values for the keys this program uses).
package com.jetbrains.cidr;

import com.intellij.DynamicBundle;

public final class CidrRunnerBundle extends DynamicBundle {
  public static final String BUNDLE = "messages.CidrRunnerBundle";
  private static final CidrRunnerBundle INSTANCE = new CidrRunnerBundle();

  private CidrRunnerBundle() {
    super(BUNDLE);
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
