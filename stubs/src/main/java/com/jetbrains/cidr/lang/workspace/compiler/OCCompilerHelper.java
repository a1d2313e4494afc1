// Stand-in for the C-family engine: compiler facts of a file.
package com.jetbrains.cidr.lang.workspace.compiler;

public class OCCompilerHelper {
  public enum ARCMode { ARC_ENABLED, ARC_DISABLED }

  /** Whether the file compiles with ARC; the configuration's compiler switches are not read here. */
  public static boolean isArcEnabled(com.jetbrains.cidr.lang.psi.OCFile file) {
    return false;
  }
}
