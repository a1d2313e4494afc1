// Stand-in for the IDE platform: a tool window and its tabs (there are no windows in this host; activating one does nothing).
package com.intellij.openapi.wm;

public class ToolWindow {
  private boolean myAvailable;
  private final com.intellij.ui.content.ContentManager myContentManager = new com.intellij.ui.content.impl.ContentManagerImpl();

  public boolean isAvailable() {
    return myAvailable;
  }

  public void setAvailable(boolean available) {
    myAvailable = available;
  }

  public void show(Runnable runnable) {
    if (runnable != null) runnable.run();
  }

  /** The window's tabs. */
  public com.intellij.ui.content.ContentManager getContentManager() {
    return myContentManager;
  }

  public void hide(Runnable runnable) {
  }

  public boolean isActive() {
    return false;
  }

  public void activate(Runnable runnable, boolean autoFocusContents, boolean forced) {
    activate(runnable, autoFocusContents);
  }

  public void activate(Runnable runnable) {
    activate(runnable, true);
  }

  public void activate(Runnable runnable, boolean autoFocusContents) {
    if (runnable != null) runnable.run();
  }
}
