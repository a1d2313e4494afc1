/*
 * PSI node for an attribute argument label with no accessors; it only sends a SwiftVisitor to
 * visitAttributeArgumentLabel and hands other visitors to the inherited accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributeArgumentLabel;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftAttributeArgumentLabelGenImpl extends SwiftPsiElementImpl implements SwiftAttributeArgumentLabel {

  public SwiftAttributeArgumentLabelGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitAttributeArgumentLabel(this);
  }

  /**
   * The instanceof check keeps generic tree walks from skipping the Swift-specific visit method.
   */
  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
