/*
 * PSI node for a Swift wildcard expression. It inherits its expression behavior from
 * SwiftWildcardExpressionImpl and adds only visitor dispatch, sending SwiftVisitor to
 * visitWildcardExpression.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.SwiftWildcardExpression;
import com.jetbrains.swift.psi.impl.expression.SwiftWildcardExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftWildcardExpressionGenImpl extends SwiftWildcardExpressionImpl implements SwiftWildcardExpression {
  public SwiftWildcardExpressionGenImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitWildcardExpression(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Non-Swift visitors fall through to the superclass, so platform-wide traversals still see
    // this node.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
