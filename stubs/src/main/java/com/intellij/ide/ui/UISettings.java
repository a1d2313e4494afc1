// Stand-in for the IDE platform: appearance settings (defaults).
package com.intellij.ide.ui;

public class UISettings {
  /**
   * A single in-memory instance; the platform persists these settings.
   */
  private static final UISettings INSTANCE = new UISettings();

  private boolean myShowIconInQuickNavigation = true;

  public static UISettings getInstance() {
    return INSTANCE;
  }

  public boolean getShowIconInQuickNavigation() {
    return myShowIconInQuickNavigation;
  }

  public void setShowIconInQuickNavigation(boolean value) {
    myShowIconInQuickNavigation = value;
  }
}
