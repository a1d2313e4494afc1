// Stand-in for the IDE platform: the project view tool window of a project (a project service).
package com.intellij.ide.projectView;

import com.intellij.openapi.project.Project;

public abstract class ProjectView {
  public static ProjectView getInstance(Project project) { return project.getService(ProjectView.class); }

  /** The pane shown: none, with no window. */
  public com.intellij.ide.projectView.impl.AbstractProjectViewPane getCurrentProjectViewPane() { return null; }

  public String getCurrentViewId() { return null; }
}
