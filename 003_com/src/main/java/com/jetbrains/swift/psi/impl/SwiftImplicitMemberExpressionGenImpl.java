/*
 * PSI element for an implicit member expression. SwiftImplicitMemberExpressionImpl holds its
 * behaviour, and this class only dispatches visitors: a SwiftVisitor goes to
 * visitImplicitMemberExpression, and any other visitor goes to the inherited accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftImplicitMemberExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftImplicitMemberExpressionGenImpl extends SwiftImplicitMemberExpressionImpl implements SwiftImplicitMemberExpression {

  public SwiftImplicitMemberExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitImplicitMemberExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // The instanceof check lets visitors that are not Swift-specific still walk this node, without
    // a failing cast.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
