/*
 * PSI node for an attribute's argument clause. It routes a SwiftVisitor to
 * visitAttributeArgumentClause and exposes the clause's arguments, which it reads live from the
 * tree on each call.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftAttributeArgument;
import com.jetbrains.swift.psi.SwiftAttributeArgumentClause;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftAttributeArgumentClauseGenImpl extends SwiftPsiElementImpl implements SwiftAttributeArgumentClause {

  public SwiftAttributeArgumentClauseGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitAttributeArgumentClause(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  /**
   * Collects only direct SwiftAttributeArgument children, in source order; an empty clause gives
   * an empty list, never null, and arguments nested deeper are not included.
   */
  @Override
  @NotNull
  public List<SwiftAttributeArgument> getAttributeArgumentList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftAttributeArgument.class);
  }
}
