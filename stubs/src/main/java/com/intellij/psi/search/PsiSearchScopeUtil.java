// Stand-in for the IDE platform: whether an element lies in a search scope.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiSearchScopeUtil {
  private PsiSearchScopeUtil() {
  }

  /** The scope's files of the given types only (a local scope is returned as it is). */
  public static SearchScope restrictScopeTo(SearchScope origin, com.intellij.openapi.fileTypes.FileType... fileTypes) {
    if (!(origin instanceof GlobalSearchScope)) return origin;
    GlobalSearchScope global = (GlobalSearchScope)origin;
    return new GlobalSearchScope(global.getProject()) {
      @Override
      public boolean contains(VirtualFile file) {
        if (!global.contains(file)) return false;
        for (com.intellij.openapi.fileTypes.FileType type : fileTypes) if (type.equals(file.getFileType())) return true;
        return false;
      }

      @Override
      public String getDisplayName() {
        return global.getDisplayName();
      }
    };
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
