/*
 * PSI node for a Swift is-operator that sends Swift visitors to visitIsOperator and exposes its
 * is-sign child.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftIsOperator;
import com.jetbrains.swift.psi.SwiftIsSign;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftIsOperatorImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftIsOperatorGenImpl extends SwiftIsOperatorImpl implements SwiftIsOperator {
  public SwiftIsOperatorGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitIsOperator(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Non-Swift visitors, such as generic platform tree walkers, fall through to the superclass
    // accept instead of the typed callback.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftIsSign getIsSign() {
    // The sign child is treated as mandatory; this not-null lookup is not meant to return null.
    return findNotNullChildByClass(SwiftIsSign.class);
  }
}
