package com.jetbrains.cidr.cocoapods.actions;

import org.jetbrains.annotations.NotNull;

/**
 * Installs or updates the CocoaPods gem; the settings page shows its failure under this title.
 */
public final class InstallGemAction {
  private InstallGemAction() {
  }

  @NotNull
  public static String getErrorTitle(boolean gemInstalled) {
    return gemInstalled ? "Can't Update CocoaPods" : "Can't Install CocoaPods";
  }
}
