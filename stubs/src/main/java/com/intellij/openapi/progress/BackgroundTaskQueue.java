// Stand-in for the IDE platform: background tasks run one after another; the host runs each at once, in order.
package com.intellij.openapi.progress;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BackgroundTaskQueue {
  private final String myTitle;

  public BackgroundTaskQueue(@Nullable Project project, @NotNull String title) {
    myTitle = title;
  }

  public synchronized void run(@NotNull Task task) {
    task.queue();
  }

  public boolean isEmpty() {
    return true;
  }

  public @NotNull String getTitle() {
    return myTitle;
  }

  public void setForceAsyncInTests(boolean value, @Nullable Disposable disposable) {
  }

  /** Tasks run at once here, so none is left to wait for. */
  public void waitForTasksToFinish() {
  }
}
