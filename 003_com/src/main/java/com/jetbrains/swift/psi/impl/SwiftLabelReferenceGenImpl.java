/*
 * PSI node for a reference to a statement label; it adds only visitor dispatch to its hand-written
 * superclass and exposes no child accessors of its own.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftLabelReference;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftLabelReferenceImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftLabelReferenceGenImpl extends SwiftLabelReferenceImpl implements SwiftLabelReference {
  public SwiftLabelReferenceGenImpl(final ASTNode node) {
    super(node);
  }

  /**
   * Typed entry point, reached from the generic accept below for Swift visitors.
   */
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitLabelReference(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
