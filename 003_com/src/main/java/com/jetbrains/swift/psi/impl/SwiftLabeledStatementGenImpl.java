/*
 * PSI node for a labeled statement. It sends Swift visitors to visitLabeledStatement and exposes
 * the inner statement through a nullable child lookup, building on the declarations superclass.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftLabeledStatement;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftLabeledStatementImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftLabeledStatementGenImpl extends SwiftLabeledStatementImpl implements SwiftLabeledStatement {
  public SwiftLabeledStatementGenImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitLabeledStatement(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // The instanceof check keeps generic platform visitors working by passing them to the
    // superclass.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftStatement getStatement() {
    // Returns the first direct SwiftStatement child, or null when none was parsed.
    return findChildByClass(SwiftStatement.class);
  }
}
