/*
 * Abstract PSI node for a unary operator expression: it finds the operator sign and the operand
 * among its direct children and routes visitors. Concrete subclasses supply the rest.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftUnaryOperatorExpressionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftUnaryOperatorExpressionGenImpl extends SwiftUnaryOperatorExpressionImpl implements SwiftUnaryOperatorExpression {

  public SwiftUnaryOperatorExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitUnaryOperatorExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftOperatorSign getOperatorSign() {
    // An operator sign child is expected on every node of this kind, so the not-null lookup is
    // used.
    return findNotNullChildByClass(SwiftOperatorSign.class);
  }

  @Override
  @Nullable
  public SwiftExpression getExpression() {
    // Returns the first direct SwiftExpression child, or null when there is none, so callers must
    // check before using the operand.
    return findChildByClass(SwiftExpression.class);
  }
}
