// Stand-in for the C-family engine: which IDE product runs the code (here the Xcode-projects product).
package com.jetbrains.cidr;

public final class PluginUtils {
  private PluginUtils() {
  }

  public static boolean hasAppCode() {
    return true;
  }

  public static boolean hasCLion() {
    return false;
  }
}
