// Stand-in for the IDE platform: a commenter that also knows the documentation comment syntax and token types.
package com.intellij.lang;

import com.intellij.psi.PsiComment;
import com.intellij.psi.tree.IElementType;

public interface CodeDocumentationAwareCommenter extends Commenter {
  IElementType getLineCommentTokenType();

  IElementType getBlockCommentTokenType();

  IElementType getDocumentationCommentTokenType();

  String getDocumentationCommentPrefix();

  String getDocumentationCommentLinePrefix();

  String getDocumentationCommentSuffix();

  boolean isDocumentationComment(PsiComment element);
}
