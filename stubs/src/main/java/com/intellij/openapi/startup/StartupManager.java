// Stand-in for the IDE platform: runs work once a project is initialized (at once here: the host opens a project
// completely before any such work is asked for).
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

public class StartupManager {
  private static final StartupManager INSTANCE = new StartupManager();

  public static StartupManager getInstance(Project project) {
    return INSTANCE;
  }

  public void runWhenProjectIsInitialized(Runnable runnable) {
    runnable.run();
  }
}
