/*
 * PSI element for an implicit getter clause, built as a kind of modifier clause, that routes
 * visitors and exposes the function result it may carry.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftFunctionResult;
import com.jetbrains.swift.psi.SwiftImplicitGetterClause;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftImplicitGetterClauseGenImpl extends SwiftModifierClauseGenImpl implements SwiftImplicitGetterClause {

  public SwiftImplicitGetterClauseGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitImplicitGetterClause(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftFunctionResult getFunctionResult() {
    // Returns the first direct function-result child, or null when the clause carries none, so
    // callers must check it before reading the result.
    return findChildByClass(SwiftFunctionResult.class);
  }
}
