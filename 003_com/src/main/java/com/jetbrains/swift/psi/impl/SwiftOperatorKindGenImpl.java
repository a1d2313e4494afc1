/*
 * PSI node for an operator kind; it holds no accessors of its own and only routes visitors to
 * visitOperatorKind.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftOperatorKind;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftOperatorKindGenImpl extends SwiftPsiElementImpl implements SwiftOperatorKind {
  public SwiftOperatorKindGenImpl(@NotNull ASTNode node) { super(node); }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitOperatorKind(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Non-Swift visitors fall through to the generic element handling, so they never see the
    // operator-kind callback.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }


}
