// Stand-in for the IDE platform: several references at one place, seen as one (resolves to the first that resolves).
package com.intellij.psi.impl.source.resolve.reference.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

public class PsiMultiReference implements PsiReference {
  private final PsiReference[] myReferences;
  private final PsiElement myElement;

  public PsiMultiReference(PsiReference[] references, PsiElement element) {
    myReferences = references;
    myElement = element;
  }

  public PsiReference[] getReferences() {
    return myReferences.clone();
  }

  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public PsiElement resolve() {
    for (PsiReference reference : myReferences) {
      PsiElement target = reference.resolve();
      if (target != null) return target;
    }
    return null;
  }
}
