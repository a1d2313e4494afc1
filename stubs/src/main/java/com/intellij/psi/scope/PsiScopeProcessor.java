// Stand-in for the IDE platform: receives the declarations a scope walk finds.
package com.intellij.psi.scope;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

public interface PsiScopeProcessor {
  boolean execute(PsiElement element, ResolveState state);

  default <T> T getHint(Key<T> hintKey) {
    return null;
  }

  interface Event {
    Event SET_DECLARATION_HOLDER = new Event() {
    };
  }
}
