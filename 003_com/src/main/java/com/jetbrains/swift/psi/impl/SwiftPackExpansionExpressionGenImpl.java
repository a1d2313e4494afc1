/*
 * Expression node for a pack expansion that wraps one inner expression. Its inferred type is the
 * inner expression's type, and that type is computed on request.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftPackExpansionExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftPackExpansionExpressionGenImpl extends SwiftExpressionGenImpl implements SwiftPackExpansionExpression {

  public SwiftPackExpansionExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitPackExpansionExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Swift visitors reach visitPackExpansionExpression. Other visitors go to the superclass's
    // accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftExpression getExpression() {
    // Returns the first expression child, or null if there is none.
    return findChildByClass(SwiftExpression.class);
  }

  /** The pattern's type (for 'each v' of a parameter 'v: repeat each T', the pack expansion type of T). */
  @Override
  protected @NotNull SwiftType inferType() {
    // Reads the child once, so the null check and the type lookup see the same element.
    SwiftExpression expression = getExpression();
    // With no inner expression the result is UNKNOWN rather than null, which keeps the not-null
    // contract of inferType.
    return expression != null ? expression.getType() : SwiftType.UNKNOWN;
  }
}
