// Stand-in for the IDE platform: whether an element lies in a search scope.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiSearchScopeUtil {
  private PsiSearchScopeUtil() {
  }

  public static boolean isInScope(SearchScope scope, PsiElement element) {
    if (scope instanceof LocalSearchScope) return isInScope((LocalSearchScope)scope, element);
    PsiFile file = element.getContainingFile();
    VirtualFile vFile = file == null ? null : file.getVirtualFile();
    return vFile == null || scope.contains(vFile);
  }

  public static boolean isInScope(LocalSearchScope scope, PsiElement element) {
    return scope.containsElement(element);
  }
}
