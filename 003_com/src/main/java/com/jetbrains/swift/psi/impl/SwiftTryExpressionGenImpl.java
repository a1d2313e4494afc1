/*
 * PSI element for a try expression that builds on the expression-level implementation, adds Swift
 * visitor dispatch and exposes the try operator and the expression it applies to.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftTryExpression;
import com.jetbrains.swift.psi.SwiftTryOperator;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftTryExpressionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTryExpressionGenImpl extends SwiftTryExpressionImpl implements SwiftTryExpression {

  public SwiftTryExpressionGenImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitTryExpression(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Nullable
  public SwiftExpression getExpression() {
    // Nullable, so callers must handle a try with no expression child.
    return findChildByClass(SwiftExpression.class);
  }

  @NotNull
  public SwiftTryOperator getTryOperator() {
    // The operator child is required by the @NotNull contract, unlike the operand.
    return findNotNullChildByClass(SwiftTryOperator.class);
  }

}
