/*
 * Abstract statement layer under SwiftStatementGenImpl. Any subclass that does not override accept
 * is dispatched to visitBranchStatement instead of the general statement visit.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftBranchStatement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftBranchStatementGenImpl extends SwiftStatementGenImpl implements SwiftBranchStatement {

  public SwiftBranchStatementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitBranchStatement(this);
  }

  /**
   * Other visitors fall through to the inherited accept chain.
   */
  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
