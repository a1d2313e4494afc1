/*
 * PSI element for a throw statement that extends the generic statement implementation, adds Swift
 * visitor dispatch and gives access to the thrown expression.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftThrowStatement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftThrowStatementGenImpl extends SwiftStatementGenImpl implements SwiftThrowStatement {

  public SwiftThrowStatementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitThrowStatement(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Non-Swift visitors are passed to the statement superclass instead.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Nullable
  public SwiftExpression getExpression() {
    // Yields null if no expression child exists, otherwise the first direct one, so callers must
    // check.
    return findChildByClass(SwiftExpression.class);
  }

}
