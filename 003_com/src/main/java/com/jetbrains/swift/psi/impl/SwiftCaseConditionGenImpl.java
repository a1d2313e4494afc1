/*
 * Case condition node of the Swift syntax tree, giving typed access to its pattern, where clause
 * and initializer. A SwiftVisitor is routed to visitCaseCondition, and any other visitor takes the
 * generic accept of SwiftPsiElementImpl. Each getter searches the node's children on every call
 * and returns null when that part is absent.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftCaseCondition;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.SwiftWhereClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftCaseConditionGenImpl extends SwiftPsiElementImpl implements SwiftCaseCondition {

  public SwiftCaseConditionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitCaseCondition(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // The instanceof check lets callers holding only a PsiElementVisitor still reach
    // visitCaseCondition when the visitor is Swift-aware.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftPattern getPattern() {
    return findChildByClass(SwiftPattern.class);
  }

  @Override
  @Nullable
  public SwiftWhereClause getWhereClause() {
    return findChildByClass(SwiftWhereClause.class);
  }

  @Override
  @Nullable
  public SwiftInitializer getInitializer() {
    // Unlike the pattern and where clause, the initializer comes from SwiftPsiImplUtil, so the
    // rule for finding it lives in that helper.
    return SwiftPsiImplUtil.getInitializer(this);
  }
}
