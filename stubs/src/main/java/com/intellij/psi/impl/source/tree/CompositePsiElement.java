// Stand-in for the IDE platform: an inner tree node that is its own PSI.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public class CompositePsiElement extends CompositeElement implements PsiElement {
  protected CompositePsiElement(IElementType type) {
    super(type);
  }

  @Override
  public ASTNode getNode() {
    return this;
  }

  @Override
  public PsiElement getPsi() {
    return this;
  }

  @Override
  public PsiElement[] getChildren() {
    return getChildrenAsPsiElements((TokenSet)null);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  @Override
  public PsiElement copy() {
    return (PsiElement)clone();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getElementType() + ")";
  }
}
