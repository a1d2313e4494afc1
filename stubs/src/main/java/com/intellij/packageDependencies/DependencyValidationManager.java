// Stand-in for the IDE platform: the project's shared named scopes.
package com.intellij.packageDependencies;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.scope.packageSet.NamedScopesHolder;

import java.util.Map;
import java.util.WeakHashMap;

public class DependencyValidationManager extends NamedScopesHolder {
  private static final Map<Project, DependencyValidationManager> ourInstances = new WeakHashMap<>();

  public DependencyValidationManager(Project project) {
    super(project);
  }

  public static DependencyValidationManager getInstance(Project project) {
    synchronized (ourInstances) {
      // Kept in a static weak map here, not a project service.
      return ourInstances.computeIfAbsent(project, DependencyValidationManager::new);
    }
  }
}
