/*
 * PSI element for an instance `self` expression. Its behaviour comes from
 * SwiftInstanceSelfExpressionImpl, and this class only dispatches visitors: a SwiftVisitor reaches
 * visitInstanceSelfExpression, and any other visitor reaches the inherited accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftInstanceSelfExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftInstanceSelfExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftInstanceSelfExpressionGenImpl extends SwiftInstanceSelfExpressionImpl implements SwiftInstanceSelfExpression {

  public SwiftInstanceSelfExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitInstanceSelfExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
