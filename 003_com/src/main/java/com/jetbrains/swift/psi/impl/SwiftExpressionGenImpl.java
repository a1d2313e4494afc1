/*
 * Abstract base for expression elements that routes visitors to visitExpression. Subclasses that
 * do not override accept are therefore seen by a SwiftVisitor as plain expressions.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftExpressionImpl;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftExpressionGenImpl extends SwiftExpressionImpl implements SwiftExpression {

  public SwiftExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public boolean isStatement() {
    // Whether the expression stands as a statement is decided by SwiftPsiImplUtil, the same helper
    // that SwiftExpressionReferenceElementBase calls for reference-based expressions.
    return SwiftPsiImplUtil.isStatement(this);
  }
}
