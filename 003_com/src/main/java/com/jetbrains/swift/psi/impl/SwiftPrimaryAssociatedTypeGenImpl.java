/*
 * Primary associated type node. It takes its behaviour from SwiftPrimaryAssociatedTypeImpl and
 * contributes visitor dispatch.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftPrimaryAssociatedType;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftPrimaryAssociatedTypeGenImpl extends SwiftPrimaryAssociatedTypeImpl implements SwiftPrimaryAssociatedType {

  public SwiftPrimaryAssociatedTypeGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    // Swift visitors land in visitPrimaryAssociatedType.
    visitor.visitPrimaryAssociatedType(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // All other visitors are passed to the superclass's accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
