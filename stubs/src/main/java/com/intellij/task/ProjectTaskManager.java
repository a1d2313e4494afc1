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
    return run(new ProjectTaskContext(new Object()), task);
  }

  /** Runs the task (each task of a list in turn: aborted when one was, with errors when one had them). */
  public Promise<Result> run(ProjectTaskContext context, ProjectTask task) {
    AsyncPromise<Result> promise = new AsyncPromise<>();
    if (task instanceof com.intellij.task.impl.ProjectTaskList list) {
      boolean aborted = false, errors = false;
      for (ProjectTask each : list) {
        try {
          Result result = ((AsyncPromise<Result>)run(context, each)).get();
          aborted |= result.isAborted();
          errors |= result.hasErrors();
        }
        catch (Exception e) {
          promise.setError(e);
          return promise;
        }
      }
      boolean isAborted = aborted, hasErrors = errors;
      promise.setResult(new Result() {
        @Override
        public boolean isAborted() {
          return isAborted;
        }

        @Override
        public boolean hasErrors() {
          return hasErrors;
        }
      });
      return promise;
    }
    for (ProjectTaskRunner runner : ProjectTaskRunner.EP_NAME.getExtensionList()) {
      if (!runner.canRun(myProject, task)) continue;
      runner.run(myProject, context, task)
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
