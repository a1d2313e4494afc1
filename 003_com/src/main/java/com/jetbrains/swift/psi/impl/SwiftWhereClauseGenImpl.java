/*
 * PSI node for a Swift where clause whose only behavior is visitor dispatch: a SwiftVisitor
 * receives the typed visitWhereClause callback, and any other PsiElementVisitor gets the
 * superclass handling.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.SwiftWhereClause;

import org.jetbrains.annotations.NotNull;

public class SwiftWhereClauseGenImpl extends SwiftPsiElementImpl implements SwiftWhereClause {
  public SwiftWhereClauseGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitWhereClause(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // The type check lets generic platform visitors still reach this node through the inherited
    // path.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
