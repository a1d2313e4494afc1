/*
 * Single-line parameter node. It wraps exactly one reference expression and sends Swift visitors
 * to its own callback.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftSingleLineParameter;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftSingleLineParameterGenImpl extends SwiftPsiElementImpl implements SwiftSingleLineParameter {

  public SwiftSingleLineParameterGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitSingleLineParameter(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Non-Swift visitors fall back to the superclass's accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftReferenceExpression getReferenceExpression() {
    // Returns the first reference-expression child. The not-null lookup fails rather than
    // returning null, so the node must contain one.
    return findNotNullChildByClass(SwiftReferenceExpression.class);
  }
}
