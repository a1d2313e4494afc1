/*
 * Wraps an empty name node as a Swift PSI element whose only behaviour is sending Swift visitors
 * to visitEmptyName.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftEmptyName;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftEmptyNameGenImpl extends SwiftPsiElementImpl implements SwiftEmptyName {
  public SwiftEmptyNameGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitEmptyName(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Non-Swift visitors go to the inherited accept instead.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
