// Stand-in for the C-family engine: the logger of its module-map support.
package com.jetbrains.cidr.lang.modulemap;

import com.intellij.openapi.diagnostic.Logger;

public final class ModuleMapLog {
  public static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr.lang.modulemap");

  private ModuleMapLog() {}
}
