// Stand-in for the IDE platform: refreshes the editor banners; the host asks the providers afresh each time it shows
// them, so there is nothing to refresh.
package com.intellij.ui;

public final class EditorNotifications {
  private EditorNotifications() {
  }

  public static void updateAll() {
  }
}
