/*
 * PSI node for a Swift question operator that routes Swift visitors to their callback and exposes
 * its single required question-sign child.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftQuestionOperator;
import com.jetbrains.swift.psi.SwiftQuestionSign;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftQuestionOperatorImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftQuestionOperatorGenImpl extends SwiftQuestionOperatorImpl implements SwiftQuestionOperator {
  public SwiftQuestionOperatorGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitQuestionOperator(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Any visitor that is not a Swift visitor uses the superclass traversal.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftQuestionSign getQuestionSign() {
    // Fails if the node has no question-sign child instead of returning null.
    return findNotNullChildByClass(SwiftQuestionSign.class);
  }
}
