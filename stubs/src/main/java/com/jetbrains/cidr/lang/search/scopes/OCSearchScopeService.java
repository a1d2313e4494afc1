// Stand-in for the C-family engine: the project's search scopes (project sources, libraries), per project.
package com.jetbrains.cidr.lang.search.scopes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

/**
 * Forwards each query to OCSearchScope with its project; getInstance makes a new object per call,
 * unlike the engine's single per-project service.
 */
public final class OCSearchScopeService {
  private final Project project;

  private OCSearchScopeService(Project project) {
    this.project = project;
  }

  public static OCSearchScopeService getInstance(Project project) {
    return new OCSearchScopeService(project);
  }

  public GlobalSearchScope getProjectSourcesScope() {
    return OCSearchScope.getProjectSourcesScope(project);
  }

  public GlobalSearchScope getProjectSourcesOrLibrariesScope() {
    return OCSearchScope.allSearchScope(project);
  }

  public boolean isInProjectSources(PsiElement element) {
    return OCSearchScope.isInProjectSources(element);
  }

  public boolean isInProjectSources(OCSymbol symbol) {
    return OCSearchScope.isInProjectSources(symbol, project);
  }

  public boolean isInLibraries(OCSymbol symbol) {
    return OCSearchScope.isInLibraries(symbol, project);
  }
}
