/*
 * Wraps an ellipsis node as a Swift PSI element with visitor support and no child accessors of its
 * own.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftEllipsis;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftEllipsisGenImpl extends SwiftPsiElementImpl implements SwiftEllipsis {
  public SwiftEllipsisGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitEllipsis(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Swift visitors are sent to visitEllipsis, and all other visitors fall back to the inherited
    // accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
