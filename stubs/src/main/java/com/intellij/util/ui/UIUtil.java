// Stand-in for the IDE platform: UI thread helpers (the stand-in host has no UI thread, so work runs at once).
package com.intellij.util.ui;

public final class UIUtil {
  private UIUtil() {
  }

  /** The up-arrow sign put before a text. */
  public static String upArrow(String altText) {
    return "\u2191" + altText;
  }

  public static String rightArrow() {
    return "\u2192";
  }

  public static void invokeLaterIfNeeded(Runnable runnable) {
    runnable.run();
  }

  public static void invokeAndWaitIfNeeded(Runnable runnable) {
    runnable.run();
  }

  public enum ComponentStyle { LARGE, REGULAR, SMALL, MINI }

  public enum FontColor { NORMAL, BRIGHTER }

  /** Events run at once here, so none is queued. */
  public static void dispatchAllInvocationEvents() {
  }
}
