/*
 * Continue statement node built on SwiftBreakOutStatementImpl, so it shares that base's behavior.
 * This class only adds visitor dispatch, sending a SwiftVisitor to visitContinueStatement and any
 * other visitor to the superclass accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftContinueStatement;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftBreakOutStatementImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftContinueStatementGenImpl extends SwiftBreakOutStatementImpl implements SwiftContinueStatement {

  public SwiftContinueStatementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitContinueStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
