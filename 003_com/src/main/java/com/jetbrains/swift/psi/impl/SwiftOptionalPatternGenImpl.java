/*
 * Node for an optional pattern. It sends Swift visitors to the optional-pattern callback and gives
 * access to the pattern nested inside it.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftOptionalPattern;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftOptionalPatternGenImpl extends SwiftPatternGenImpl implements SwiftOptionalPattern {

  public SwiftOptionalPatternGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitOptionalPattern(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Swift visitors get the specific callback. Any other visitor is handed to the superclass's
    // accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public com.jetbrains.swift.psi.SwiftPattern getPattern() {
    // Returns the first direct child that is a pattern, or null when the node has no such child.
    return findChildByClass(com.jetbrains.swift.psi.SwiftPattern.class);
  }
}
