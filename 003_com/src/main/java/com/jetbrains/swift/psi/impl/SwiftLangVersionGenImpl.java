/*
 * PSI node for a Swift language-version element that extends the base Swift PSI element directly
 * and adds nothing but visitor dispatch.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftLangVersion;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftLangVersionGenImpl extends SwiftPsiElementImpl implements SwiftLangVersion {
  public SwiftLangVersionGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitLangVersion(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Generic visitors that are not SwiftVisitor instances take the base element's accept path.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
