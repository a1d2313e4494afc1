/*
 * Comment tag node with no child getters, only visitor dispatch. The PsiElementVisitor overload
 * checks for a SwiftVisitor and calls visitCommentTag; otherwise it uses the generic accept of
 * SwiftPsiElementImpl.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftCommentTag;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftCommentTagGenImpl extends SwiftPsiElementImpl implements SwiftCommentTag {

  public SwiftCommentTagGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitCommentTag(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
