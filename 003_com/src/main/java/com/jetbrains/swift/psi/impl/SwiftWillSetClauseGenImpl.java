/*
 * PSI node for a property willSet clause, built on the modifier clause base. Besides routing
 * SwiftVisitor to visitWillSetClause, it exposes two direct children: an optional identifier
 * pattern and the implicit willSet parameter, which the accessor treats as required.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftImplicitParameterWillSet;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.SwiftWillSetClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftWillSetClauseGenImpl extends SwiftModifierClauseGenImpl implements SwiftWillSetClause {
  public SwiftWillSetClauseGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitWillSetClause(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftIdentifierPattern getIdentifierPattern() {
    // Returns null when the clause has no identifier pattern child.
    return findChildByClass(SwiftIdentifierPattern.class);
  }
  @Override
  @NotNull
  public SwiftImplicitParameterWillSet getImplicitParameterWillSet() {
    // Unlike the getter above, this one expects the child to be present and does not return null
    // for a missing node.
    return findNotNullChildByClass(SwiftImplicitParameterWillSet.class);
  }
}
