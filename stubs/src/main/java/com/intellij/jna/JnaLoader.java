// Stand-in for the IDE platform: tells whether JNA (the served library) loads on this machine.
package com.intellij.jna;

public final class JnaLoader {
  private static volatile Boolean ourLoaded;

  private JnaLoader() {
  }

  public static synchronized boolean isLoaded() {
    if (ourLoaded == null) {
      boolean loaded;
      try {
        Class.forName("com.sun.jna.Native");
        loaded = true;
      }
      catch (Throwable t) {
        loaded = false;
      }
      ourLoaded = loaded;
    }
    return ourLoaded;
  }

  public static boolean isSupportsDirectMapping() {
    return isLoaded();
  }
}
