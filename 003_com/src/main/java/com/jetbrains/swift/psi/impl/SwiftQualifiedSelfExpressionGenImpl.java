/*
 * PSI node for a Swift qualified self expression. It routes Swift visitors to their callback and
 * exposes two required children: the operand expression and the self token that serves as its
 * name.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftQualifiedSelfExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftQualifiedSelfExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftQualifiedSelfExpressionGenImpl extends SwiftQualifiedSelfExpressionImpl implements SwiftQualifiedSelfExpression {
  public SwiftQualifiedSelfExpressionGenImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitQualifiedSelfExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that are not Swift visitors go to the superclass accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftExpression getExpression() {
    // Returns the first SwiftExpression child and fails if there is none, so the node must always
    // carry an operand.
    return findNotNullChildByClass(SwiftExpression.class);
  }

  @Override
  @NotNull
  public PsiElement getNameElement() {
    // The name element is the INSTANCE_SELF node, not an identifier, and its absence is treated as
    // an error.
    return findNotNullChildByType(SwiftParserTypes.INSTANCE_SELF);
  }
}
