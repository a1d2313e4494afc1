/*
 * Associativity attribute of a precedence group. It extends the generic attribute node and only
 * changes the visitor callback.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftPrecedenceGroupAssociativity;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftPrecedenceGroupAssociativityGenImpl extends SwiftPrecedenceGroupAttributeGenImpl implements SwiftPrecedenceGroupAssociativity {

  public SwiftPrecedenceGroupAssociativityGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    // Overrides the inherited attribute dispatch, so Swift visitors receive
    // visitPrecedenceGroupAssociativity rather than the generic attribute callback.
    visitor.visitPrecedenceGroupAssociativity(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
