// Stand-in for the C-family engine: where usages of a declaration can be (its search scope).
package com.jetbrains.cidr.lang.util;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;

public final class OCScopeInfo {
  private final SearchScope mySearchScope;

  private OCScopeInfo(SearchScope searchScope) {
    mySearchScope = searchScope;
  }

  /** Declarations visible to Objective-C may be used anywhere in the project. */
  public static OCScopeInfo createScopeInfo(PsiElement element) {
    Project project = element.getProject();
    return new OCScopeInfo(project != null ? GlobalSearchScope.projectScope(project) : GlobalSearchScope.EMPTY_SCOPE);
  }

  public SearchScope getSearchScope() {
    return mySearchScope;
  }
}
