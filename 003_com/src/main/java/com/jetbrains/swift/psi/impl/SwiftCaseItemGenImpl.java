/*
 * Case item node: one required pattern and an optional where clause. SwiftVisitors are sent to
 * visitCaseItem, and other visitors go to the parent's generic accept. Both getters read the
 * node's current direct children, so their results follow edits to the tree.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftCaseItem;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.SwiftWhereClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftCaseItemGenImpl extends SwiftPsiElementImpl implements SwiftCaseItem {

  public SwiftCaseItemGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitCaseItem(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftPattern getPattern() {
    // The pattern is mandatory here: findNotNullChildByClass treats a missing SwiftPattern child
    // as an error instead of a normal null result, unlike getWhereClause.
    return findNotNullChildByClass(SwiftPattern.class);
  }

  @Override
  @Nullable
  public SwiftWhereClause getWhereClause() {
    return findChildByClass(SwiftWhereClause.class);
  }
}
