// Stand-in for the IDE platform: runs the project tasks it can run (`projectTaskRunner` extensions).
package com.intellij.task;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.concurrency.Promise;

public abstract class ProjectTaskRunner {
  public static final ExtensionPointName<ProjectTaskRunner> EP_NAME = ExtensionPointName.create("com.intellij.projectTaskRunner");

  /** How a run of tasks ended. */
  public interface Result {
    boolean isAborted();

    boolean hasErrors();
  }

  public abstract boolean canRun(ProjectTask projectTask);

  public boolean canRun(Project project, ProjectTask projectTask) {
    return canRun(projectTask);
  }

  public abstract Promise<Result> run(Project project, ProjectTaskContext context, ProjectTask... tasks);
}
