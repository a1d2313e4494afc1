/*
 * Represents an empty pattern as a kind of pattern, overriding visitor dispatch so that Swift
 * visitors get visitEmptyPattern.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftEmptyPattern;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftEmptyPatternGenImpl extends SwiftPatternGenImpl implements SwiftEmptyPattern {
  public SwiftEmptyPatternGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    // This overrides the pattern superclass's Swift-visitor accept, so a Swift visitor sees this
    // specific callback rather than whatever the superclass would call.
    visitor.visitEmptyPattern(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
