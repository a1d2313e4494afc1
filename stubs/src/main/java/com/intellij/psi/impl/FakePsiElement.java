// Stand-in for the IDE platform: a PSI element that stands in no file, made up by the code.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;

public abstract class FakePsiElement implements PsiElement {
  @Override
  public abstract PsiElement getParent();

  /** The file of its parent, as for any element without a node of its own. */
  @Override
  public com.intellij.psi.PsiFile getContainingFile() {
    PsiElement parent = getParent();
    return parent == null ? null : parent.getContainingFile();
  }

  public String getName() {
    return null;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName();
  }
}
