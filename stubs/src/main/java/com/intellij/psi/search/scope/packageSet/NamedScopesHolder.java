// Stand-in for the IDE platform: holds the named scopes of one kind for a project.
package com.intellij.psi.search.scope.packageSet;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public abstract class NamedScopesHolder {
  private final Project myProject;
  private final List<NamedScope> myScopes = new ArrayList<>();

  protected NamedScopesHolder(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  public synchronized NamedScope[] getEditableScopes() {
    return myScopes.toArray(new NamedScope[0]);
  }

  public synchronized NamedScope getScope(String id) {
    for (NamedScope scope : myScopes) {
      if (scope.getScopeId().equals(id)) return scope;
    }
    return null;
  }

  /** The holder that knows the scope with this id: the given default, else the project's named-scope manager. */
  public static NamedScopesHolder getHolder(Project project, String scopeId, NamedScopesHolder defaultHolder) {
    if (defaultHolder != null && defaultHolder.getScope(scopeId) != null) return defaultHolder;
    NamedScopesHolder local = NamedScopeManager.getInstance(project);
    return local.getScope(scopeId) != null ? local : defaultHolder;
  }
}
