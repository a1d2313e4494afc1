/*
 * Visitor routing for an unknown directive expression; its other behaviour comes from
 * SwiftUnknownDirectiveExpressionImpl.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftUnknownDirectiveExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftUnknownDirectiveExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftUnknownDirectiveExpressionGenImpl extends SwiftUnknownDirectiveExpressionImpl implements SwiftUnknownDirectiveExpression {

  public SwiftUnknownDirectiveExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    // Overrides the superclass's typed accept, so SwiftVisitor walkers get this node's own
    // callback.
    visitor.visitUnknownDirectiveExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that are not SwiftVisitor fall back to the superclass accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
