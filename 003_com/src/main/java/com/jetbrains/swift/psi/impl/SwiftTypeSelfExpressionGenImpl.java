/*
 * Visitor routing for a type-self expression; everything else comes from
 * SwiftTypeSelfExpressionImpl.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftTypeSelfExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftTypeSelfExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftTypeSelfExpressionGenImpl extends SwiftTypeSelfExpressionImpl implements SwiftTypeSelfExpression {

  public SwiftTypeSelfExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitTypeSelfExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A SwiftVisitor reaches visitTypeSelfExpression through the typed overload; other visitors
    // keep the superclass behaviour.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
