// Stand-in for the IDE platform: the root node of the project view.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.project.Project;

public abstract class AbstractProjectNode {
  private final Project project;
  private final ViewSettings settings;

  protected AbstractProjectNode(Project project, Project value, ViewSettings viewSettings) {
    this.project = project;
    this.settings = viewSettings;
  }

  public Project getProject() { return project; }
  public ViewSettings getSettings() { return settings; }
}
