// Stand-in for the C-family engine: a literal of one token made by the element factory (no C-family parser here), its children
// the given nodes.
package com.jetbrains.cidr.lang.psi.impl;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cidr.lang.OCLanguage;
import com.jetbrains.cidr.lang.psi.OCLiteralExpression;

public class OCLiteralExpressionImpl extends CompositePsiElement implements OCLiteralExpression {
  public static final IElementType TYPE = new IElementType("OC_LITERAL_EXPRESSION", OCLanguage.getInstance());

  public OCLiteralExpressionImpl(TreeElement... children) {
    super(TYPE);
    for (TreeElement child : children) rawAddChildren(child);
  }

  @Override
  public void accept(com.intellij.psi.PsiElementVisitor visitor) {
    OCLiteralExpression.super.accept(visitor);
  }
}
