// Stand-in for the C-family engine (test run configurations): the engine's testing message bundle.
package com.jetbrains.cidr.execution.testing;

import com.intellij.DynamicBundle;

public final class CTestingBundle extends DynamicBundle {
  public static final String BUNDLE = "messages.CTestingBundle";
  private static final CTestingBundle INSTANCE = new CTestingBundle();

  private CTestingBundle() {
    super(BUNDLE);
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
