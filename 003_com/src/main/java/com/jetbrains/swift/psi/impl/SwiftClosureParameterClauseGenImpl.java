/*
 * Closure parameter clause that extends the general parameter clause node and adds a typed list of
 * closure parameters. Its SwiftVisitor overload replaces the parent's, so Swift visitors receive
 * visitClosureParameterClause. Non-Swift visitors still go to the superclass accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftClosureParameter;
import com.jetbrains.swift.psi.SwiftClosureParameterClause;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftClosureParameterClauseGenImpl extends SwiftParameterClauseGenImpl implements SwiftClosureParameterClause {

  public SwiftClosureParameterClauseGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitClosureParameterClause(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<SwiftClosureParameter> getClosureParameterList() {
    // Collects the direct SwiftClosureParameter children in source order. An empty clause yields
    // an empty list.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftClosureParameter.class);
  }
}
