// Stand-in for the IDE platform: the open popups of the IDE (a host without a screen has none).
package com.intellij.ide;

public final class IdePopupManager {
  /** Closes the open popups; true when one was closed. */
  public boolean closeAllPopups(boolean forceRestoreFocus) {
    return false;
  }
}
