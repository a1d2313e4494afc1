// Stand-in for the C-family engine: the log of the engine's general (non-language) side.
package com.jetbrains.cidr;

import com.intellij.openapi.diagnostic.Logger;

public final class CidrLog {
  public static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr");

  private CidrLog() {
  }
}
