/*
 * Catch item node over SwiftCatchItemImpl, exposing an optional pattern and an optional where
 * clause. SwiftVisitors reach visitCatchItem, and other visitors are passed to the superclass
 * accept. Each getter returns the first matching direct child, or null.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftCatchItem;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.SwiftWhereClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftCatchItemGenImpl extends SwiftCatchItemImpl implements SwiftCatchItem {

  public SwiftCatchItemGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitCatchItem(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftPattern getPattern() {
    // A case item requires its pattern, but here the pattern is optional, so callers must handle
    // null.
    return findChildByClass(SwiftPattern.class);
  }

  @Override
  @Nullable
  public SwiftWhereClause getWhereClause() {
    return findChildByClass(SwiftWhereClause.class);
  }
}
