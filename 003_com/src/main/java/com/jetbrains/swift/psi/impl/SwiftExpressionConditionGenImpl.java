/*
 * PSI element for an expression condition that holds no accessors and only routes visitors: a
 * SwiftVisitor goes to visitExpressionCondition, and any other visitor goes to the accept of
 * SwiftPsiElementImpl.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftExpressionCondition;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftExpressionConditionGenImpl extends SwiftPsiElementImpl implements SwiftExpressionCondition {

  public SwiftExpressionConditionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitExpressionCondition(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
