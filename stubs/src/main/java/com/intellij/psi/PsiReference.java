// Stand-in for the IDE platform: a reference from one element to the element it names.
package com.intellij.psi;

public interface PsiReference {
  PsiElement getElement();
  PsiElement resolve();
  default String getCanonicalText() { return getElement().getText(); }
}
