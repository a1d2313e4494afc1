/*
 * Represents an else-if compilation directive that holds a condition, its
 * conditionally-not-compiled code, and optionally the next else or else-if directive. A chain of
 * branches therefore forms a nested tree, and each link is reached through these getters. Swift
 * visitors are sent to visitElseIfDirective.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftConditionallyNotCompiledCode;
import com.jetbrains.swift.psi.SwiftDirectiveCondition;
import com.jetbrains.swift.psi.SwiftElseDirective;
import com.jetbrains.swift.psi.SwiftElseIfDirective;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftElseIfDirectiveGenImpl extends SwiftPsiElementImpl implements SwiftElseIfDirective {
  public SwiftElseIfDirectiveGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitElseIfDirective(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Other visitor types use the inherited accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftConditionallyNotCompiledCode getConditionallyNotCompiledCode() {
    return findChildByClass(SwiftConditionallyNotCompiledCode.class);
  }

  @Override
  @Nullable
  public SwiftDirectiveCondition getDirectiveCondition() {
    // Like every getter here, this returns null when its child is absent.
    return findChildByClass(SwiftDirectiveCondition.class);
  }

  @Override
  @Nullable
  public SwiftElseDirective getElseDirective() {
    return findChildByClass(SwiftElseDirective.class);
  }

  @Override
  @Nullable
  public SwiftElseIfDirective getElseIfDirective() {
    // Calling this getter again and again walks down the chain of branches. The walk stops when it
    // returns null, and getElseDirective then gives any final else branch.
    return findChildByClass(SwiftElseIfDirective.class);
  }
}
