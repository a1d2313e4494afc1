// Stand-in for the IDE platform (diagram framework): decides which elements the chosen scope keeps.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;

/**
 * getScopes always gives an empty array, and the current scope stays null until it is set.
 */
public abstract class DiagramScopeManager<T> {
  private final Project myProject;

  protected DiagramScopeManager(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  private com.intellij.psi.search.scope.packageSet.NamedScope myCurrentScope;

  public abstract boolean contains(T element);

  public com.intellij.psi.search.scope.packageSet.NamedScope[] getScopes() {
    return new com.intellij.psi.search.scope.packageSet.NamedScope[0];
  }

  public com.intellij.psi.search.scope.packageSet.NamedScope getCurrentScope() {
    return myCurrentScope;
  }

  public void setCurrentScope(com.intellij.psi.search.scope.packageSet.NamedScope scope) {
    myCurrentScope = scope;
  }
}
