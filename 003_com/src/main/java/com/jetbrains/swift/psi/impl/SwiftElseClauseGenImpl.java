/*
 * Represents an else clause whose body can be a nested if statement or a code block, with an
 * accessor for each and Swift visitor dispatch.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftElseClause;
import com.jetbrains.swift.psi.SwiftIfStatement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftElseClauseGenImpl extends SwiftPsiElementImpl implements SwiftElseClause {
  public SwiftElseClauseGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitElseClause(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Swift visitors reach visitElseClause, and all others take the inherited accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftIfStatement getIfStatement() {
    // Returns null when there is no if statement child, as when else is followed directly by a
    // block.
    return findChildByClass(SwiftIfStatement.class);
  }

  @Override
  @Nullable
  public SwiftCodeBlock getCodeBlock() {
    // Unlike the if accessor, this one does not look up a child directly; it goes through the
    // shared SwiftPsiImplUtil helper.
    return SwiftPsiImplUtil.getCodeBlock(this);
  }
}
