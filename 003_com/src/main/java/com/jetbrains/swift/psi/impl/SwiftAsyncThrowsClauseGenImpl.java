/*
 * Adds visitor dispatch to SwiftAsyncThrowsClauseImpl, whose behaviour this class inherits
 * unchanged: a SwiftVisitor gets visitAsyncThrowsClause, and other visitors take the inherited
 * path.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAsyncThrowsClause;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftAsyncThrowsClauseImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftAsyncThrowsClauseGenImpl extends SwiftAsyncThrowsClauseImpl implements SwiftAsyncThrowsClause {

  public SwiftAsyncThrowsClauseGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitAsyncThrowsClause(this);
  }

  /**
   * Without this check, a SwiftVisitor reaching the node through the generic accept would skip
   * visitAsyncThrowsClause.
   */
  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
