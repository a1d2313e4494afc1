// Stand-in for the IDE platform's macOS bridge: the shared NSWorkspace object (the Foundation stand-in has none, so
// every message sent to it answers nil).
package com.intellij.ui.mac.foundation;

public final class NSWorkspace {
  private NSWorkspace() {
  }

  public static ID getInstance() {
    return Foundation.invoke("NSWorkspace", "sharedWorkspace");
  }
}
