// Stand-in for the IDE platform: runs a project task through the first registered task runner that can run it.
package com.intellij.task;

import com.intellij.openapi.project.Project;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

public final class ProjectTaskManager {
  /** How a run of tasks ended, as the caller sees it. */
  public interface Result {
    boolean isAborted();

    boolean hasErrors();
  }

  private final Project myProject;

  private ProjectTaskManager(Project project) {
    myProject = project;
  }

  public static ProjectTaskManager getInstance(Project project) {
    return new ProjectTaskManager(project);
  }

  public Promise<Result> run(ProjectTask task) {
    AsyncPromise<Result> promise = new AsyncPromise<>();
    for (ProjectTaskRunner runner : ProjectTaskRunner.EP_NAME.getExtensionList()) {
      if (!runner.canRun(myProject, task)) continue;
      runner.run(myProject, new ProjectTaskContext(new Object()), task)
        .onSuccess(r -> promise.setResult(new Result() {
          @Override
          public boolean isAborted() {
            return r.isAborted();
          }

          @Override
          public boolean hasErrors() {
            return r.hasErrors();
          }

          @Override
          public String toString() {
            return r.toString();
          }
        }))
        .onError(promise::setError);
      return promise;
    }
    promise.setError(new IllegalStateException("No task runner for " + task.getPresentableName()));
    return promise;
  }
}
