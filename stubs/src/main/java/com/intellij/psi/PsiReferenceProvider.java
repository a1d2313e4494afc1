// Stand-in for the IDE platform: gives the references of an element that a pattern matched.
package com.intellij.psi;

import com.intellij.util.ProcessingContext;

public abstract class PsiReferenceProvider {
  public abstract PsiReference[] getReferencesByElement(PsiElement element, ProcessingContext context);

  public boolean acceptsTarget(PsiElement target) {
    return true;
  }
}
