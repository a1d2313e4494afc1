// Stand-in for the IDE platform: a PSI element that stands in no file, made up by the code (copied as a clone).
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;

public abstract class FakePsiElement implements PsiElement, Cloneable {
  @Override
  public abstract PsiElement getParent();

  /** A copy of an element with no node is a clone of it (standing for the same text), as for the platform's PsiElementBase. */
  @Override
  public PsiElement copy() {
    try {
      return (PsiElement)clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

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
