/*
 * Nested variant of a postfix #if configuration expression; it inherits all structure from the
 * postfix form and overrides only visitor dispatch.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftNestedPostfixIfConfigExpression;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftNestedPostfixIfConfigExpressionGenImpl extends SwiftPostfixIfConfigExpressionGenImpl implements SwiftNestedPostfixIfConfigExpression {
  public SwiftNestedPostfixIfConfigExpressionGenImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    // Swift visitors see this as a nested postfix config expression rather than as the plain
    // postfix form it extends.
    visitor.visitNestedPostfixIfConfigExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }


}
