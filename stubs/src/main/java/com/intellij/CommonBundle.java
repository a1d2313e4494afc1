// Stand-in for the IDE platform: common UI texts (the settings dialog's title).
package com.intellij;

import com.intellij.openapi.util.SystemInfo;

public final class CommonBundle {
  private CommonBundle() {
  }

  public static String settingsTitle() {
    return SystemInfo.isMac ? "Preferences" : "Settings";
  }
}
