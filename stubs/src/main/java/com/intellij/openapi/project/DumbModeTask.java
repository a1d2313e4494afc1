// Stand-in for the IDE platform: work to do while indexes are not ready; the host runs it at once.
package com.intellij.openapi.project;

import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DumbModeTask {
  public abstract void performInDumbMode(@NotNull ProgressIndicator indicator);

  /** A task that can replace both this one and the queued one, or null when they do not merge. */
  public @Nullable DumbModeTask tryMergeWith(@NotNull DumbModeTask taskFromQueue) {
    return null;
  }

  public void queue(@NotNull Project project) {
    DumbService.getInstance(project).queueTask(this);
  }
}
