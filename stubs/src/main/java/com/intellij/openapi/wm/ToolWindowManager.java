// Stand-in for the IDE platform: the project's tool windows (its Messages window); a balloon is written to the log
// here.
package com.intellij.openapi.wm;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;

import javax.swing.Icon;
import javax.swing.event.HyperlinkListener;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public class ToolWindowManager {
  private final ToolWindow myMessagesWindow = new ToolWindow();

  public com.intellij.openapi.ui.popup.Balloon getToolWindowBalloon(String id) {
    return null;
  }

  /** The tool window of the id: the Messages window; the host has no others. */
  public ToolWindow getToolWindow(String id) {
    return ToolWindowId.MESSAGES_WINDOW.equals(id) ? myMessagesWindow : null;
  }

  public static ToolWindowManager getInstance(Project project) {
    return project.getService(ToolWindowManager.class);
  }

  public void notifyByBalloon(String toolWindowId, MessageType type, String htmlBody, Icon icon, HyperlinkListener listener) {
    Logger.getInstance(ToolWindowManager.class).info(toolWindowId + ": " + type + ": " + htmlBody);
  }
}
