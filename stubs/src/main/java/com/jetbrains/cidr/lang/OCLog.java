// Stand-in for the C-family engine: the engine's logger.
package com.jetbrains.cidr.lang;

import com.intellij.openapi.diagnostic.Logger;

public final class OCLog {
  public static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr.lang");

  private OCLog() {}
}
