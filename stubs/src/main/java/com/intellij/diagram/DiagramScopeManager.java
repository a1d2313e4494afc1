// Stand-in for the IDE platform (diagram framework): decides which elements the chosen scope keeps.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;

public abstract class DiagramScopeManager<T> {
  private final Project myProject;

  protected DiagramScopeManager(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  public abstract boolean contains(T element);
}
