/*
 * PSI node for a Swift is-pattern, a specialization of the generic pattern node that adds its own
 * visitor callback and an optional type child.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftIsPattern;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftIsPatternGenImpl extends SwiftPatternGenImpl implements SwiftIsPattern {
  public SwiftIsPatternGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitIsPattern(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Falling back to super sends non-Swift visitors through the pattern superclass handling.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftTypeElement getTypeElement() {
    // Returns the first direct child of this type, or null when there is none, so callers must
    // check.
    return findChildByClass(SwiftTypeElement.class);
  }
}
