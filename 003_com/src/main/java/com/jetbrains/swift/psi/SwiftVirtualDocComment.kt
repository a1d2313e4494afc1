/*
 * Presents a run of PsiComment elements as one doc comment with no tree node of its own. Parent
 * and token type come from the first comment, the range spans from the first comment's start to
 * the last comment's end, and the text joins the comments with newlines. An empty list makes
 * first() and last() throw.
 */
package com.jetbrains.swift.psi

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocCommentBase
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.FakePsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.swift.psi.impl.CommentUtil

class SwiftVirtualDocComment(val comments: List<PsiComment>) : FakePsiElement(), PsiDocCommentBase {

  override fun getParent() = comments.first().parent

  override fun getTokenType() = comments.first().tokenType

  override fun getTextRange() = TextRange.create(comments.first().startOffset, comments.last().endOffset)

  override fun getText() = comments.joinToString(separator = "\n") { it.text }

  val content: String
    get() = CommentUtil.stripComment(text)

  override fun delete() {
    for (comment in comments)
      comment.delete()
  }

  /**
   * The owner is the first element after the last comment, skipping whitespace and any further
   * comments.
   */
  override fun getOwner(): PsiElement? = PsiTreeUtil.skipWhitespacesAndCommentsForward(comments.last())

  public override fun copy(): PsiElement {
    val copies: MutableList<PsiComment> = ArrayList()
    for (comment in comments) {
      copies.add(comment.copy() as PsiComment)
    }
    return SwiftVirtualDocComment(copies)
  }

}
