// Stand-in for the IDE platform: PSI of a comment.
package com.intellij.psi;

import com.intellij.psi.tree.IElementType;

public interface PsiComment extends PsiElement {
  default IElementType getTokenType() {
    com.intellij.lang.ASTNode node = getNode();
    return node == null ? null : node.getElementType();
  }
}
