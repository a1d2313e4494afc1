// Stand-in for the IDE platform: the Build tool window of a project (there is no window in this host).
package com.intellij.build;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;

public class BuildContentManager {
  private static final BuildContentManager INSTANCE = new BuildContentManager();

  public static BuildContentManager getInstance(Project project) {
    return INSTANCE;
  }

  public ToolWindow getOrCreateToolWindow() {
    return new ToolWindow();
  }
}
