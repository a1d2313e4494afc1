/*
 * Represents an empty expression node, adding only Swift visitor dispatch to the behaviour
 * inherited from the expression superclass.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftEmptyExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftEmptyExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftEmptyExpressionGenImpl extends SwiftEmptyExpressionImpl implements SwiftEmptyExpression {
  public SwiftEmptyExpressionGenImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitEmptyExpression(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Swift visitors get visitEmptyExpression; any other visitor falls back to the superclass
    // accept, so generic walks still reach the node.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
