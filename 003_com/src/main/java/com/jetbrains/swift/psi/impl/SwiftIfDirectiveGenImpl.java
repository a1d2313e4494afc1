/*
 * PSI element for an `#if` compiler directive, treated as a statement. It routes visitors and
 * gives access to the directive's condition, its conditionally not compiled code, and its
 * `#elseif` and `#else` parts.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftConditionallyNotCompiledCode;
import com.jetbrains.swift.psi.SwiftDirectiveCondition;
import com.jetbrains.swift.psi.SwiftElseDirective;
import com.jetbrains.swift.psi.SwiftElseIfDirective;
import com.jetbrains.swift.psi.SwiftIfDirective;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftIfDirectiveGenImpl extends SwiftStatementGenImpl implements SwiftIfDirective {

  public SwiftIfDirectiveGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitIfDirective(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftConditionallyNotCompiledCode getConditionallyNotCompiledCode() {
    // Each accessor in this class returns the first direct child of its class, or null when the
    // directive lacks that part. A directive without branches therefore yields null from the else
    // accessors.
    return findChildByClass(SwiftConditionallyNotCompiledCode.class);
  }

  @Override
  @Nullable
  public SwiftDirectiveCondition getDirectiveCondition() {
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
    // If several `#elseif` children sit directly under the directive, only the first one is
    // returned.
    return findChildByClass(SwiftElseIfDirective.class);
  }
}
