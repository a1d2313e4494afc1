// Stand-in for the C-family engine: makes the context of the project tasks (build, clean) an action runs.
package com.jetbrains.cidr.execution;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.task.ProjectTaskContext;

public interface CidrProjectTaskContextProvider {
  /** A plain context (no session) unless the provider knows better. */
  default ProjectTaskContext createContext(Project project, DataContext dataContext) {
    return new ProjectTaskContext();
  }
}
