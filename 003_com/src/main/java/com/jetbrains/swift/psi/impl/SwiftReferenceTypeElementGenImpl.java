/*
 * Swift PSI node for a type written as a reference, adding only visitor dispatch on top of
 * SwiftReferenceTypeElementImpl.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftReferenceTypeElementGenImpl extends SwiftReferenceTypeElementImpl implements SwiftReferenceTypeElement {
  public SwiftReferenceTypeElementGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitReferenceTypeElement(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Non-Swift visitors take the superclass path, so generic platform walkers still reach this
    // node.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
