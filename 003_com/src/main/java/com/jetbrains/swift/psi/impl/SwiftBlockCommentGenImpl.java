/*
 * PSI node for a block comment. It routes a SwiftVisitor to visitBlockComment, lists the DocC
 * symbol reference links written directly inside the comment, and reports its token type.
 * SwiftPsiImplUtil computes the token type on every call.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftBlockComment;
import com.jetbrains.swift.psi.SwiftDoccSymbolReferenceLink;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftBlockCommentGenImpl extends SwiftPsiElementImpl implements SwiftBlockComment {

  public SwiftBlockCommentGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitBlockComment(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  /**
   * Collects only direct SwiftDoccSymbolReferenceLink children, in source order; a comment without
   * links gives an empty list, never null.
   */
  @Override
  @NotNull
  public List<SwiftDoccSymbolReferenceLink> getDoccSymbolReferenceLinkList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftDoccSymbolReferenceLink.class);
  }

  /**
   * Delegates to SwiftPsiImplUtil and is declared never null.
   */
  @Override
  @NotNull
  public IElementType getTokenType() {
    return SwiftPsiImplUtil.getTokenType(this);
  }
}
