/*
 * A PSI node for a Swift inout type. It wraps one inner type element, and Swift visitors are sent
 * to visitInoutTypeElement.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftInoutTypeElement;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftInoutTypeElementGenImpl extends SwiftTypeElementGenImpl implements SwiftInoutTypeElement {

  public SwiftInoutTypeElementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitInoutTypeElement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Without this check, non-Swift visitors would receive a call they cannot handle, so they go
    // to the inherited accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftTypeElement getComponent() {
    // The search covers children only, so it returns the wrapped inner type and never this node,
    // even though this node is itself a type element. It is null when the inner type is missing.
    return findChildByClass(SwiftTypeElement.class);
  }
}
