// Stand-in for the C-family engine: the message bundle of its workspace layer.
package com.jetbrains.cidr;

import com.intellij.DynamicBundle;

public final class CidrWorkspaceBundle extends DynamicBundle {
  public static final String BUNDLE = "messages.CidrWorkspaceBundle";
  private static final CidrWorkspaceBundle INSTANCE = new CidrWorkspaceBundle();

  private CidrWorkspaceBundle() {
    super(BUNDLE);
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
