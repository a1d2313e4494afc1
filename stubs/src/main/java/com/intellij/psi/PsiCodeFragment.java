// Stand-in for the IDE platform: a piece of code parsed on its own, in the context of some element.
package com.intellij.psi;

import com.intellij.psi.search.GlobalSearchScope;

public interface PsiCodeFragment extends PsiFile {
  default void forceResolveScope(GlobalSearchScope scope) {
  }

  default GlobalSearchScope getForcedResolveScope() {
    return null;
  }
}
