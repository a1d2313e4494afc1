// Stand-in for the C-family engine: a binary expression `left op right` made by the element factory (no C-family parser here), its children
// the given nodes.
package com.jetbrains.cidr.lang.psi.impl;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cidr.lang.OCLanguage;
import com.jetbrains.cidr.lang.psi.OCBinaryExpression;

public class OCBinaryExpressionImpl extends CompositePsiElement implements OCBinaryExpression {
  public static final IElementType TYPE = new IElementType("OC_BINARY_EXPRESSION", OCLanguage.getInstance());

  public OCBinaryExpressionImpl(TreeElement... children) {
    super(TYPE);
    for (TreeElement child : children) rawAddChildren(child);
  }

  @Override
  public void accept(com.intellij.psi.PsiElementVisitor visitor) {
    OCBinaryExpression.super.accept(visitor);
  }
}
