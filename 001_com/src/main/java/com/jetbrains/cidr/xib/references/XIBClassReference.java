package com.jetbrains.cidr.xib.references;

import com.intellij.psi.PsiElement;

/**
 * A custom class named in an Interface Builder file (a flattened CustomClassName value or a customClass attribute):
 * the name is the element's own text.
 */
public class XIBClassReference extends IBClassReference {
  public XIBClassReference(PsiElement element) {
    super(element);
  }

  @Override
  protected String getClassName() {
    return getSymbolName();
  }
}
