// Stand-in for the IDE platform: an element with a name.
package com.intellij.psi;

public interface PsiNamedElement extends PsiElement {
  PsiNamedElement[] EMPTY_ARRAY = new PsiNamedElement[0];

  String getName();

  PsiElement setName(String name);
}
