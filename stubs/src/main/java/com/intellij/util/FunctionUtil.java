// Stand-in for the IDE platform: ready-made functions.
package com.intellij.util;

public final class FunctionUtil {
  private FunctionUtil() {
  }

  public static <A, B> Function<A, B> nullConstant() {
    return a -> null;
  }
}
