/*
 * PSI node for a Swift question sign that only adds Swift visitor dispatch on top of
 * SwiftQuestionSignImpl.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftQuestionSign;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftQuestionSignImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftQuestionSignGenImpl extends SwiftQuestionSignImpl implements SwiftQuestionSign {
  public SwiftQuestionSignGenImpl(ASTNode node) {
    super(node);
  }

  /**
   * Reached from the generic accept below when the visitor is a SwiftVisitor.
   */
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitQuestionSign(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // All other visitors are handled by the superclass accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
