// Stand-in for the IDE platform: a leaf of a parsed source tree that is its own PSI (one token with its type and text).
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

public class LeafPsiElement extends LeafElement implements PsiElement {
  public LeafPsiElement(IElementType type, CharSequence text) {
    super(type, text);
  }

  @Override
  public ASTNode getNode() {
    return this;
  }

  @Override
  public PsiElement getPsi() {
    return this;
  }

  public IElementType getTokenType() {
    return getElementType();
  }

  @Override
  public PsiElement[] getChildren() {
    return PsiElement.EMPTY_ARRAY;
  }

  @Override
  public PsiElement getFirstChild() {
    return null;
  }

  @Override
  public PsiElement getLastChild() {
    return null;
  }

  @Override
  public PsiElement findElementAt(int offset) {
    return this;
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
  public LeafPsiElement clone() {
    return (LeafPsiElement)super.clone();
  }

  @Override
  public String toString() {
    return "PsiElement(" + getElementType() + ")";
  }
}
