// Stand-in for the C-family engine: runs the project tasks of one build system.
package com.jetbrains.cidr.execution.build.runners;

import com.intellij.openapi.project.Project;
import com.intellij.task.ProjectTask;
import com.intellij.task.ProjectTaskContext;
import com.intellij.task.ProjectTaskRunner;
import org.jetbrains.concurrency.Promise;

public interface CidrTaskRunner {
  Promise<ProjectTaskRunner.Result> executeTask(Project project, ProjectTask task, Object sessionId, ProjectTaskContext context);
}
