/*
 * Pattern with a type annotation. It pairs an optional inner pattern with a required annotation
 * and sends Swift visitors to its own callback.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern;
import com.jetbrains.swift.psi.SwiftTypeAnnotation;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTypeAnnotatedPatternGenImpl extends SwiftPatternGenImpl implements SwiftTypeAnnotatedPattern {

  public SwiftTypeAnnotatedPatternGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    // Overrides the pattern dispatch, so Swift visitors see visitTypeAnnotatedPattern.
    visitor.visitTypeAnnotatedPattern(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftPattern getPattern() {
    // Returns the first pattern child, or null if there is none.
    return findChildByClass(SwiftPattern.class);
  }

  @Override
  @NotNull
  public SwiftTypeAnnotation getTypeAnnotation() {
    // Uses the not-null lookup: the annotation child is required, and its absence makes the call
    // fail instead of returning null.
    return findNotNullChildByClass(SwiftTypeAnnotation.class);
  }
}
