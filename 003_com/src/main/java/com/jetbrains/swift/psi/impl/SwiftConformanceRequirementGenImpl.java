/*
 * Conformance requirement node, a specialization of the general requirement node. It overrides the
 * parent's SwiftVisitor dispatch so that visitConformanceRequirement is called, and leaves
 * non-Swift visitors to the superclass accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftConformanceRequirement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftConformanceRequirementGenImpl extends SwiftRequirementGenImpl implements SwiftConformanceRequirement {

  public SwiftConformanceRequirementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitConformanceRequirement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
