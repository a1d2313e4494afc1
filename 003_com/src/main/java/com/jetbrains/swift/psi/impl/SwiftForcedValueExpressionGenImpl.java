/*
 * PSI element for a Swift forced-value expression, with visitor dispatch and access to its operand
 * expression.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftForcedValueExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftForcedValueExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftForcedValueExpressionGenImpl extends SwiftForcedValueExpressionImpl implements SwiftForcedValueExpression {
  public SwiftForcedValueExpressionGenImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitForcedValueExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftExpression getExpression() {
    // Unlike the nullable getters of sibling elements, this treats a missing SwiftExpression child
    // as an error rather than an ordinary null result.
    return findNotNullChildByClass(SwiftExpression.class);
  }
}
