/*
 * Closure expression node layered over SwiftClosureExpressionImpl. It adds visitor dispatch and
 * access to the closure's optional signature. A SwiftVisitor is sent to visitClosureExpression,
 * and any other visitor goes to the superclass accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftClosureSignature;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.closure.SwiftClosureExpressionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftClosureExpressionGenImpl extends SwiftClosureExpressionImpl implements SwiftClosureExpression {

  public SwiftClosureExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitClosureExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftClosureSignature getClosureSignature() {
    // Returns null when the closure has no SwiftClosureSignature child, so callers must not assume
    // that parameters or a result type are declared.
    return findChildByClass(SwiftClosureSignature.class);
  }
}
