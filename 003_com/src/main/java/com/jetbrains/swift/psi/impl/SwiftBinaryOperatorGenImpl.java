/*
 * Adds visitor dispatch and operator lookup to SwiftBinaryOperatorImpl. A SwiftVisitor is sent to
 * visitBinaryOperator, and the operator sign is read from the node's direct children on each call.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftBinaryOperator;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftBinaryOperatorImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftBinaryOperatorGenImpl extends SwiftBinaryOperatorImpl implements SwiftBinaryOperator {

  public SwiftBinaryOperatorGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitBinaryOperator(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  /**
   * Declared never null, so every binary operator node is expected to hold a SwiftOperatorSign
   * child; this uses findNotNullChildByClass instead of returning null.
   */
  @Override
  @NotNull
  public SwiftOperatorSign getOperatorSign() {
    return findNotNullChildByClass(SwiftOperatorSign.class);
  }
}
