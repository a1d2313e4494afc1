// Stand-in for the IDE platform: the IDE's general settings (the defaults).
package com.intellij.ide;

public class GeneralSettings {
  private static final GeneralSettings INSTANCE = new GeneralSettings();

  private boolean mySyncOnFrameActivation = true;

  public static GeneralSettings getInstance() {
    return INSTANCE;
  }

  /** Whether files changed outside the IDE are synchronized when its window is activated. */
  public boolean isSyncOnFrameActivation() {
    return mySyncOnFrameActivation;
  }
}
