// Stand-in for the IDE platform: a PSI element that stands in no file, made up by the code.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;

public abstract class FakePsiElement implements PsiElement {
  @Override
  public abstract PsiElement getParent();

  @Override
  public String toString() {
    return getClass().getSimpleName();
  }
}
