/*
 * Represents an else compilation directive, exposing the conditionally-not-compiled code it holds
 * and routing Swift visitors to visitElseDirective.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftConditionallyNotCompiledCode;
import com.jetbrains.swift.psi.SwiftElseDirective;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftElseDirectiveGenImpl extends SwiftPsiElementImpl implements SwiftElseDirective {
  public SwiftElseDirectiveGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitElseDirective(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Non-Swift visitors fall back to the superclass accept, so generic traversals still reach
    // this node.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftConditionallyNotCompiledCode getConditionallyNotCompiledCode() {
    // Returns null when there is no SwiftConditionallyNotCompiledCode child, so callers must check
    // before using the guarded code.
    return findChildByClass(SwiftConditionallyNotCompiledCode.class);
  }
}
