/*
 * PSI node for the is-sign that adds only visitor dispatch on top of its hand-written superclass
 * and declares no child accessors of its own.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftIsSign;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftIsSignImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftIsSignGenImpl extends SwiftIsSignImpl implements SwiftIsSign {
  public SwiftIsSignGenImpl(final ASTNode node) {
    super(node);
  }

  /**
   * Reached from the generic accept when the visitor is a SwiftVisitor.
   */
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitIsSign(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
