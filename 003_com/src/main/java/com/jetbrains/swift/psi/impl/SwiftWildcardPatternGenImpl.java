/*
 * PSI node for a Swift wildcard pattern, extending the pattern base class. It adds only typed
 * visitor dispatch to visitWildcardPattern.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.SwiftWildcardPattern;

import org.jetbrains.annotations.NotNull;

public class SwiftWildcardPatternGenImpl extends SwiftPatternGenImpl implements SwiftWildcardPattern {
  public SwiftWildcardPatternGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitWildcardPattern(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Any visitor that is not a SwiftVisitor gets the inherited pattern handling instead.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
