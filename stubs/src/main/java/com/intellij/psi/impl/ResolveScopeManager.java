// Stand-in for the IDE platform: the file scopes an element resolves in and is used in (here: all files of its project).
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.search.SearchScope;

public final class ResolveScopeManager {
  private ResolveScopeManager() {
  }

  public static GlobalSearchScope getElementUseScope(PsiElement element) {
    return ProjectScope.getAllScope(element.getProject());
  }

  public static SearchScope getUseScope(PsiElement element) {
    return getElementUseScope(element);
  }
}
