// Stand-in for the C-family engine: language features of the compiler the code is compiled with (here Clang).
package com.jetbrains.cidr.lang.workspace.compiler;

public final class OCCompilerFeaturesHelper {
  private OCCompilerFeaturesHelper() {
  }

  /** Whether instance variables may be declared in an @implementation (Clang's modern Objective-C: yes). */
  public static boolean supportsIvarsInImplementation() {
    return true;
  }
}
