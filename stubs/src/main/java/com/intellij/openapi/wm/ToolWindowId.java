// Stand-in for the IDE platform: ids of the standard tool windows.
package com.intellij.openapi.wm;

public interface ToolWindowId {
  String MESSAGES_WINDOW = "Messages";
}
