// Stand-in for the IDE platform: a fake element with a name that Rename can work on (its parent gives the file).
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import javax.swing.Icon;

public abstract class RenameableFakePsiElement extends FakePsiElement implements PsiNamedElement {
  private final PsiElement myParent;

  protected RenameableFakePsiElement(PsiElement parent) {
    myParent = parent;
  }

  @Override
  public PsiElement getParent() {
    return myParent;
  }

  @Override
  public PsiFile getContainingFile() {
    return myParent == null ? null : myParent.getContainingFile();
  }

  public abstract String getTypeName();

  public abstract Icon getIcon();

  @Override
  public PsiElement setName(String name) {
    throw new UnsupportedOperationException("setName");
  }

  public boolean isWritable() {
    return true;
  }
}
