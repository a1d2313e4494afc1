/*
 * A PSI node for a Swift `repeat … while` statement built on the shared loop-statement node. It
 * dispatches Swift visitors to `visitRepeatWhileStatement` and gives access to the loop condition
 * and body.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftRepeatWhileStatement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftRepeatWhileStatementGenImpl extends SwiftLoopStatementGenImpl implements SwiftRepeatWhileStatement {
  public SwiftRepeatWhileStatementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitRepeatWhileStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftExpression getExpression() {
    // This returns the first child expression, which is the `while` condition, or null when the
    // parse produced none.
    return findChildByClass(SwiftExpression.class);
  }

  @Override
  @Nullable
  public SwiftCodeBlock getCodeBlock() {
    // Locating the body is delegated to the shared PSI utility and may return null.
    return SwiftPsiImplUtil.getCodeBlock(this);
  }

}
