/*
 * Condition clause node built on SwiftConditionClauseImpl. It adds visitor dispatch and a list of
 * its conditions. A SwiftVisitor is routed to visitConditionClause, and any other visitor goes to
 * the superclass accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftCondition;
import com.jetbrains.swift.psi.SwiftConditionClause;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftConditionClauseGenImpl extends SwiftConditionClauseImpl implements SwiftConditionClause {

  public SwiftConditionClauseGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitConditionClause(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<SwiftCondition> getConditionList() {
    // Collects direct SwiftCondition children in source order. Conditions nested inside them are
    // not included, and a clause with no conditions gives an empty list.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftCondition.class);
  }
}
