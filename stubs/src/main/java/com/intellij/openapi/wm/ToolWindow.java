// Stand-in for the IDE platform: a tool window (there are no windows in this host; activating one does nothing).
package com.intellij.openapi.wm;

public class ToolWindow {
  public void activate(Runnable runnable, boolean autoFocusContents) {
    if (runnable != null) runnable.run();
  }
}
