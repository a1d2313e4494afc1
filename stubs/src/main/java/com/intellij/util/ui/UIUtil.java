// Stand-in for the IDE platform: UI thread helpers (the stand-in host has no UI thread, so work runs at once).
package com.intellij.util.ui;

public final class UIUtil {
  public static final java.awt.Insets PANEL_REGULAR_INSETS = new java.awt.Insets(8, 12, 8, 12);
  private UIUtil() {
  }

  /** The up-arrow sign put before a text. */
  public static String upArrow(String altText) {
    return "\u2191" + altText;
  }

  public static java.awt.Color getTableSelectionBackground(boolean focused) {
    return javax.swing.UIManager.getColor("Table.selectionBackground");
  }

  public static java.awt.Color getTableSelectionForeground() {
    return javax.swing.UIManager.getColor("Table.selectionForeground");
  }

  public static java.awt.Color getTableBackground() {
    return javax.swing.UIManager.getColor("Table.background");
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

  /** Where a check box's text starts (after its box). */
  public static int getCheckBoxTextHorizontalOffset(javax.swing.AbstractButton checkBox) {
    return 20;
  }

  public static javax.swing.Icon getBalloonErrorIcon() {
    return com.intellij.util.ui.EmptyIcon.ICON_16;
  }

  public static javax.swing.Icon getBalloonWarningIcon() {
    return com.intellij.util.ui.EmptyIcon.ICON_16;
  }

  public static javax.swing.Icon getWarningIcon() {
    return com.intellij.util.ui.EmptyIcon.ICON_16;
  }

  /** Events run at once here, so none is queued. */
  public static void dispatchAllInvocationEvents() {
  }
}
