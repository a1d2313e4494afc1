// Stand-in for the IDE platform: the project's tool windows; a balloon is written to the log here.
package com.intellij.openapi.wm;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;

import javax.swing.Icon;
import javax.swing.event.HyperlinkListener;

public abstract class ToolWindowManager {
  public com.intellij.openapi.ui.popup.Balloon getToolWindowBalloon(String id) {
    return null;
  }

  private static final ToolWindowManager INSTANCE = new ToolWindowManager() {
  };

  /** The tool window of the id: the host shows no windows, so there is none. */
  public ToolWindow getToolWindow(String id) {
    return null;
  }

  public static ToolWindowManager getInstance(Project project) {
    return INSTANCE;
  }

  public void notifyByBalloon(String toolWindowId, MessageType type, String htmlBody, Icon icon, HyperlinkListener listener) {
    Logger.getInstance(ToolWindowManager.class).info(toolWindowId + ": " + type + ": " + htmlBody);
  }
}
