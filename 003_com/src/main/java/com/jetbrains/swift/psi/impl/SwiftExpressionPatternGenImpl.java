/*
 * PSI element for an expression pattern that extends the pattern base, routes visitors to
 * visitExpressionPattern and exposes its expression.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftExpressionPattern;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftExpressionPatternGenImpl extends SwiftPatternGenImpl implements SwiftExpressionPattern {

  public SwiftExpressionPatternGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitExpressionPattern(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftExpression getExpression() {
    // Unlike the findChildByClass lookups in sibling elements, the expression is obtained through
    // SwiftPsiImplUtil, and the result is declared non-null.
    return SwiftPsiImplUtil.getExpression(this);
  }
}
