/*
 * PSI element for a Swift fallthrough statement that adds only visitor dispatch to the
 * control-transfer statement base.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftFallthroughStatement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftFallthroughStatementGenImpl extends SwiftControlTransferStatementGenImpl implements SwiftFallthroughStatement {
  public SwiftFallthroughStatementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitFallthroughStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A SwiftVisitor reaches visitFallthroughStatement; any other visitor takes the base class
    // path instead.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
