/*
 * PSI node for a Swift while loop, built on the shared loop statement class. It dispatches
 * visitors by type, with SwiftVisitor getting visitWhileStatement, and exposes its condition
 * clause and body block for callers.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftConditionClause;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.SwiftWhileStatement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftWhileStatementGenImpl extends SwiftLoopStatementGenImpl implements SwiftWhileStatement {
  public SwiftWhileStatementGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitWhileStatement(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftConditionClause getConditionClause() {
    // Takes the first direct child of this class and returns null when none exists.
    return findChildByClass(SwiftConditionClause.class);
  }
  @Override
  @Nullable
  public SwiftCodeBlock getCodeBlock() {
    // Body lookup is handed to the shared helper, and the result may be null.
    return SwiftPsiImplUtil.getCodeBlock(this);
  }
}
