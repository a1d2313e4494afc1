// Stand-in for the IDE platform: the project's Messages tool window and its tabs; the host shows no windows, so it is
// ready at once.
package com.intellij.ui.content;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.openapi.wm.ToolWindowManager;

public final class MessageView {
  private final Project myProject;

  private MessageView(Project project) {
    myProject = project;
  }

  public static MessageView getInstance(Project project) {
    return new MessageView(project);
  }

  public void runWhenInitialized(Runnable runnable) {
    runnable.run();
  }

  /** The tabs of the project's Messages window. */
  public ContentManager getContentManager() {
    return ToolWindowManager.getInstance(myProject).getToolWindow(ToolWindowId.MESSAGES_WINDOW).getContentManager();
  }
}
