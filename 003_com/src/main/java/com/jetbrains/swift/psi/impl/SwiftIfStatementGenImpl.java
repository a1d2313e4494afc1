/*
 * PSI element for an if statement on the branch-statement base. It routes visitors and exposes its
 * condition clause, its body block and an optional else clause.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftConditionClause;
import com.jetbrains.swift.psi.SwiftElseClause;
import com.jetbrains.swift.psi.SwiftIfStatement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftIfStatementGenImpl extends SwiftBranchStatementGenImpl implements SwiftIfStatement {

  public SwiftIfStatementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitIfStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftConditionClause getConditionClause() {
    return findChildByClass(SwiftConditionClause.class);
  }

  @Override
  @Nullable
  public SwiftElseClause getElseClause() {
    // Here the else part is a clause child, unlike the guard statement's else block, and it is
    // null when the statement has no else.
    return findChildByClass(SwiftElseClause.class);
  }

  @Override
  @Nullable
  public SwiftCodeBlock getCodeBlock() {
    // The body is looked up through the same SwiftPsiImplUtil helper that the guard statement
    // uses, and the result is nullable.
    return SwiftPsiImplUtil.getCodeBlock(this);
  }
}
