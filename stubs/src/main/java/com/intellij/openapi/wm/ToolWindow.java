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

  public void activate(Runnable runnable, boolean autoFocusContents) {
    if (runnable != null) runnable.run();
  }
}
