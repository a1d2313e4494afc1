// Stand-in for the IDE platform: "Select In" a pane of the project view.
package com.intellij.ide.impl;

import com.intellij.ide.SelectInTarget;
import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.openapi.project.Project;

public class ProjectViewSelectInPaneTarget implements SelectInTarget {
  private final AbstractProjectViewPane myPane;

  public ProjectViewSelectInPaneTarget(Project project, AbstractProjectViewPane pane, boolean projectOnly) {
    myPane = pane;
  }
}
