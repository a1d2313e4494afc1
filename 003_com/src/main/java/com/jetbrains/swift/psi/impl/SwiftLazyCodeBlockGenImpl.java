/*
 * Code-block subtype that reuses all behaviour of SwiftCodeBlockGenImpl but reports itself to
 * Swift visitors through visitLazyCodeBlock.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftLazyCodeBlock;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftLazyCodeBlockGenImpl extends SwiftCodeBlockGenImpl implements SwiftLazyCodeBlock {
  public SwiftLazyCodeBlockGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitLazyCodeBlock(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Non-Swift visitors go on to the code-block superclass accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
