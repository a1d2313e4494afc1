// Stand-in for the IDE platform: the IDE's event queue (here only its popup manager).
package com.intellij.ide;

public final class IdeEventQueue {
  private static final IdeEventQueue INSTANCE = new IdeEventQueue();
  private final IdePopupManager popupManager = new IdePopupManager();

  public static IdeEventQueue getInstance() {
    return INSTANCE;
  }

  public IdePopupManager getPopupManager() {
    return popupManager;
  }
}
