/*
 * Value-binding pattern node: a pattern that may wrap one inner pattern, with visitor routing
 * layered over SwiftPatternGenImpl.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftValueBindingPattern;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftValueBindingPatternGenImpl extends SwiftPatternGenImpl implements SwiftValueBindingPattern {

  public SwiftValueBindingPatternGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    // Because this overrides the pattern superclass's typed accept, SwiftVisitor walkers see
    // visitValueBindingPattern for this node.
    visitor.visitValueBindingPattern(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftPattern getPattern() {
    // Returns the first direct SwiftPattern child, or null if there is none.
    return findChildByClass(SwiftPattern.class);
  }
}
