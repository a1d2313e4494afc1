// Stand-in for the IDE platform: the project's local named scopes.
package com.intellij.psi.search.scope.packageSet;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class NamedScopeManager extends NamedScopesHolder {
  private static final Map<Project, NamedScopeManager> ourInstances = new WeakHashMap<>();

  public NamedScopeManager(Project project) {
    super(project);
  }

  public static NamedScopeManager getInstance(Project project) {
    synchronized (ourInstances) {
      return ourInstances.computeIfAbsent(project, NamedScopeManager::new);
    }
  }
}
