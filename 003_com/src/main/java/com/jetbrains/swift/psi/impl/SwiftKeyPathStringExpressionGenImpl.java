/*
 * PSI node for a key-path string expression. It dispatches Swift visitors to their own callback
 * and exposes at most one reference expression child, the first direct match.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftKeyPathStringExpression;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftKeyPathStringExpressionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftKeyPathStringExpressionGenImpl extends SwiftKeyPathStringExpressionImpl implements SwiftKeyPathStringExpression {
  public SwiftKeyPathStringExpressionGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitKeyPathStringExpression(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Only SwiftVisitor instances get the typed callback; any other visitor is handled by the
    // superclass accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftReferenceExpression getReferenceExpression() {
    // Null when the node has no reference child, so callers must handle its absence.
    return findChildByClass(SwiftReferenceExpression.class);
  }
}
