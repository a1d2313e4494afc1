/*
 * Complex operator expression node whose behavior comes from SwiftComplexOperatorExpressionImpl.
 * This class adds double dispatch: a SwiftVisitor passed as a plain PsiElementVisitor still
 * reaches visitComplexOperatorExpression, while other visitors get the superclass accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftComplexOperatorExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftComplexOperatorExpressionGenImpl extends SwiftComplexOperatorExpressionImpl implements SwiftComplexOperatorExpression {

  public SwiftComplexOperatorExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitComplexOperatorExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
