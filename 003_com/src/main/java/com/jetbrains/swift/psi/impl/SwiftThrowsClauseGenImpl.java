/*
 * Swift throws-clause PSI node wrapped around an AST node; its visitor dispatch sends Swift-aware
 * visitors to visitThrowsClause and gives any other PsiElementVisitor to the inherited accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftThrowsClause;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftThrowsClauseImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftThrowsClauseGenImpl extends SwiftThrowsClauseImpl implements SwiftThrowsClause {
  public SwiftThrowsClauseGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitThrowsClause(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // The cast is safe only because of the instanceof check, so plain platform visitors keep their
    // default traversal.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
