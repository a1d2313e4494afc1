/*
 * Setter clause, built on the modifier-clause node. It exposes an optional identifier pattern and
 * a required implicit-parameter set, and it sends Swift visitors to the setter callback.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftImplicitParameterSet;
import com.jetbrains.swift.psi.SwiftSetterClause;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSetterClauseGenImpl extends SwiftModifierClauseGenImpl implements SwiftSetterClause {

  public SwiftSetterClauseGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    // Overrides the modifier-clause dispatch, so Swift visitors see visitSetterClause.
    visitor.visitSetterClause(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftIdentifierPattern getIdentifierPattern() {
    // Returns null when the clause has no identifier-pattern child.
    return findChildByClass(SwiftIdentifierPattern.class);
  }

  @Override
  @NotNull
  public SwiftImplicitParameterSet getImplicitParameterSet() {
    // Uses the not-null lookup, which fails if the child is missing. The implicit-parameter set
    // must therefore always be present in this node.
    return findNotNullChildByClass(SwiftImplicitParameterSet.class);
  }
}
