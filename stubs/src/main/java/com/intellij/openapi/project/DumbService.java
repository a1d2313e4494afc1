// Stand-in for the IDE platform: whether indexes are being built (the host never is in that state).
package com.intellij.openapi.project;

public class DumbService {
  private final Project myProject;

  protected DumbService(Project project) {
    myProject = project;
  }

  public static DumbService getInstance(Project project) {
    return new DumbService(project);
  }

  public static boolean isDumb(Project project) {
    return false;
  }

  public boolean isDumb() {
    return false;
  }

  public Project getProject() {
    return myProject;
  }

  public void runWhenSmart(Runnable runnable) {
    runnable.run();
  }

  /** Runs the task at once (the host has no dumb mode), with a plain indicator. */
  public void queueTask(DumbModeTask task) {
    task.performInDumbMode(new com.intellij.openapi.progress.EmptyProgressIndicator());
  }
}
