/*
 * PSI element for a shorthand optional binding of `self`, shaped like the shorthand identifier. It
 * is a reference expression that routes visitors and exposes an optional type annotation.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftOptionalBindingShorthandInstanceSelfExpression;
import com.jetbrains.swift.psi.SwiftTypeAnnotation;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftOptionalBindingShorthandInstanceSelfExpressionGenImpl extends SwiftReferenceExpressionGenImpl implements SwiftOptionalBindingShorthandInstanceSelfExpression {

  public SwiftOptionalBindingShorthandInstanceSelfExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    // Replaces the reference-expression dispatch of the superclass, so a SwiftVisitor reaches
    // visitOptionalBindingShorthandInstanceSelfExpression instead.
    visitor.visitOptionalBindingShorthandInstanceSelfExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftTypeAnnotation getTypeAnnotation() {
    // Returns the first direct type-annotation child, or null when none is written.
    return findChildByClass(SwiftTypeAnnotation.class);
  }
}
