// Stand-in for the IDE platform: the project view tool window of a project (a project service).
package com.intellij.ide.projectView;

import com.intellij.openapi.project.Project;

public abstract class ProjectView {
  /** The project's view: a registered one, else the platform's own (ProjectViewImpl). */
  public static ProjectView getInstance(Project project) {
    ProjectView view = project.getService(ProjectView.class);
    return view != null ? view : project.getService(com.intellij.ide.projectView.impl.ProjectViewImpl.class);
  }

  /** The pane shown: none, with no window. */
  public com.intellij.ide.projectView.impl.AbstractProjectViewPane getCurrentProjectViewPane() { return null; }

  public String getCurrentViewId() { return null; }
}
