/*
 * Block comment element built from an element type and optional text. It plugs into Swift
 * visitors, reports a fixed token type, and gives the next code element and any DocC symbol links
 * among its children.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftBlockComment;
import com.jetbrains.swift.psi.SwiftDoccSymbolReferenceLink;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftLazyBlockCommentImpl extends SwiftLazyCommentBase implements SwiftBlockComment {
  public SwiftLazyBlockCommentImpl(@NotNull final IElementType type, @Nullable final CharSequence text) {
    super(type, text);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitBlockComment(this);
  }

  @Nullable
  @Override
  public PsiElement getContextElement() {
    // Skips only whitespace siblings, so the result is the next element after the comment, or null
    // when nothing follows it.
    return PsiTreeUtil.skipWhitespacesForward(this);
  }

  @NotNull
  @Override
  public IElementType getTokenType() {
    // Always BLOCK_COMMENT, whatever element type was passed to the constructor.
    return SwiftParserTypes.BLOCK_COMMENT;
  }

  @NotNull
  @Override
  public List<SwiftDoccSymbolReferenceLink> getDoccSymbolReferenceLinkList() {
    // Searches direct children only, in order; returns an empty list when the comment contains no
    // links.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftDoccSymbolReferenceLink.class);
  }
}
