// Stand-in for the C-family engine: its message bundle.
package com.jetbrains.cidr.lang;

import com.intellij.DynamicBundle;

public final class CidrLangBundle extends DynamicBundle {
  public static final String BUNDLE = "messages.CidrLangBundle";
  private static final CidrLangBundle INSTANCE = new CidrLangBundle();

  private CidrLangBundle() {
    super(BUNDLE);
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
