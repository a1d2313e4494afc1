/*
 * PSI node for a raw-valued enum case. It routes Swift visitors to their raw-enum-case callback
 * and exposes the initializer child that holds the case's raw value.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftRawEnumCase;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftRawEnumCaseImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftRawEnumCaseGenImpl extends SwiftRawEnumCaseImpl implements SwiftRawEnumCase {
  public SwiftRawEnumCaseGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitRawEnumCase(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Visitors that are not SwiftVisitor fall back to the inherited dispatch, so generic tree
    // walkers still reach this node.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public SwiftInitializer getRawValueAssignment() {
    // Returns the first SwiftInitializer child, or null when the case assigns no raw value.
    return findChildByClass(SwiftInitializer.class);
  }
}
