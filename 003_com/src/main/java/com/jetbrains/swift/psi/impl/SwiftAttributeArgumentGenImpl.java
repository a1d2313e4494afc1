/*
 * PSI node for one attribute argument. It dispatches a SwiftVisitor to visitAttributeArgument and
 * offers lookups for an optional label and an optional value, each found among its direct children
 * by class.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributeArgument;
import com.jetbrains.swift.psi.SwiftAttributeArgumentLabel;
import com.jetbrains.swift.psi.SwiftAttributeArgumentValue;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftAttributeArgumentGenImpl extends SwiftPsiElementImpl implements SwiftAttributeArgument {

  public SwiftAttributeArgumentGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitAttributeArgument(this);
  }

  /**
   * Non-Swift visitors take the inherited accept and see a generic PSI element.
   */
  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  /**
   * Label and value are looked up independently, so an argument may have either child, both, or
   * neither; callers must handle null for each.
   */
  @Override
  @Nullable
  public SwiftAttributeArgumentLabel getAttributeArgumentLabel() {
    return findChildByClass(SwiftAttributeArgumentLabel.class);
  }

  /**
   * Returns the first direct SwiftAttributeArgumentValue child, or null when there is none.
   */
  @Override
  @Nullable
  public SwiftAttributeArgumentValue getAttributeArgumentValue() {
    return findChildByClass(SwiftAttributeArgumentValue.class);
  }
}
