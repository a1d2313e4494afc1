// Stand-in for the C-family engine: compiler facts of a file.
package com.jetbrains.cidr.lang.workspace.compiler;

public class OCCompilerHelper {
  public enum ARCMode { ARC_ENABLED, ARC_DISABLED }
}
