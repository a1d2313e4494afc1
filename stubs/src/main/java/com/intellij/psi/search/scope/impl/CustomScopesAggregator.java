// Stand-in for the IDE platform: collects the custom scopes providers add (the shared scopes of the project).
package com.intellij.psi.search.scope.impl;

import com.intellij.openapi.project.Project;
import com.intellij.packageDependencies.DependencyValidationManager;
import com.intellij.psi.search.scope.packageSet.NamedScope;

import java.util.Arrays;
import java.util.Collection;

public final class CustomScopesAggregator {
  private CustomScopesAggregator() {
  }

  public static Collection<NamedScope> getAllCustomScopes(Project project) {
    return Arrays.asList(DependencyValidationManager.getInstance(project).getEditableScopes());
  }
}
