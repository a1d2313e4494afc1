/*
 * Selector expression node. Its behaviour comes from the expression implementation
 * SwiftSelectorExpressionImpl, and this class adds Swift visitor dispatch.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftSelectorExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftSelectorExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftSelectorExpressionGenImpl extends SwiftSelectorExpressionImpl implements SwiftSelectorExpression {

  public SwiftSelectorExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    // Swift visitors reach visitSelectorExpression.
    visitor.visitSelectorExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors of any other kind are handled by the superclass's accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
