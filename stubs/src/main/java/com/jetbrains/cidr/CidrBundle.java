// Stand-in for the C-family engine: the message bundle CidrBundle (plain values for the keys this program uses).
package com.jetbrains.cidr;

import com.intellij.DynamicBundle;

public final class CidrBundle extends DynamicBundle {
  public static final String BUNDLE = "messages.CidrBundle";
  private static final CidrBundle INSTANCE = new CidrBundle();

  private CidrBundle() {
    super(BUNDLE);
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
