/*
 * PSI element for an optional chaining expression, built on SwiftOptionalChainingExpressionImpl,
 * that routes visitors and exposes the expression being chained on.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftOptionalChainingExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftOptionalChainingExpressionGenImpl extends SwiftOptionalChainingExpressionImpl implements SwiftOptionalChainingExpression {

  public SwiftOptionalChainingExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitOptionalChainingExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftExpression getExpression() {
    // The chained operand is required: findNotNullChildByClass treats a missing expression child
    // as an error instead of returning null. Callers can therefore skip null checks, unlike with
    // the inout expression's nullable operand.
    return findNotNullChildByClass(SwiftExpression.class);
  }
}
