/*
 * Return statement, built on the control-transfer statement node. It exposes the returned
 * expression and routes Swift visitors to the return-statement callback.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftReturnStatement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftReturnStatementGenImpl extends SwiftControlTransferStatementGenImpl implements SwiftReturnStatement {

  public SwiftReturnStatementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    // Overrides the control-transfer dispatch, so Swift visitors see visitReturnStatement.
    visitor.visitReturnStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftExpression getExpression() {
    // Returns the first expression child, or null when the statement has no expression child, as
    // with a return that carries no value.
    return findChildByClass(SwiftExpression.class);
  }
}
