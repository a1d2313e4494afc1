/*
 * Node for a parameter clause. It lists the clause's parameters and sends Swift visitors to the
 * parameter-clause callback.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftParameterClauseGenImpl extends SwiftPsiElementImpl implements SwiftParameterClause {

  public SwiftParameterClauseGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitParameterClause(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Non-Swift visitors get the superclass's handling instead of the parameter-clause callback.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<SwiftParameter> getParameterList() {
    // Collects only direct children that are parameters, in source order. A clause without
    // parameters gives an empty list, not null.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftParameter.class);
  }
}
