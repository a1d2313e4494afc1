// Stand-in for the IDE platform: a tool window (there are no windows in this host; activating one does nothing).
package com.intellij.openapi.wm;

public class ToolWindow {
  private boolean myAvailable;

  public boolean isAvailable() {
    return myAvailable;
  }

  public void setAvailable(boolean available) {
    myAvailable = available;
  }

  public void show(Runnable runnable) {
    if (runnable != null) runnable.run();
  }

  /** The window's tabs (none here). */
  public com.intellij.ui.content.ContentManager getContentManager() {
    return com.intellij.ui.content.MessageView.getInstance(null).getContentManager();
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
