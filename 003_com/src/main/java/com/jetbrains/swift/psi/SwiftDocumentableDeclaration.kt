/*
 * Finds the doc comment attached to a Swift declaration and decides which declaration's comment
 * applies. A doc comment is either a single preceding block doc comment or a run of preceding line
 * doc comments. effectiveDocComment first picks an owner for identifier patterns, operator signs
 * and enum cases, then reads that owner's docComment.
 */
package com.jetbrains.swift.psi

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.impl.CommentUtil

interface SwiftDocumentableDeclaration : SwiftPsiElement {
  val hasDocComment: Boolean
    get() = (blockDockComment() != null || eolDocCommentSequence().any())

  val docComment: SwiftVirtualDocComment?
    get() {
      // A block doc comment wins over line comments. Line comments are gathered nearest-first, so
      // asReversed restores source order, and an empty run gives null rather than an empty
      // comment.
      val comments = blockDockComment()?.let(::listOf)
        ?: eolDocCommentSequence().toList().takeIf(List<*>::isNotEmpty)?.asReversed()
      return comments?.let(::SwiftVirtualDocComment)
    }

  private fun blockDockComment(): PsiComment? {
    return (CommentUtil.prevCommentNodeOfType(node, SwiftParserTypes.BLOCK_COMMENT)?.psi as? PsiComment)
      ?.takeIf(CommentUtil::isDocComment)
  }

  private fun eolDocCommentSequence(): Sequence<PsiComment> {
    // Starts at this node and steps back through earlier line comments, stopping at the first one
    // that isn't a doc comment or when none is found.
    return generateSequence(node, { CommentUtil.prevCommentNodeOfType(it, SwiftParserTypes.EOL_COMMENT) })
      .drop(1) // drop `this`
      .takeWhile(CommentUtil::isDocComment)
      .map { it.psi as PsiComment }
  }


  val effectiveDocComment: SwiftVirtualDocComment?
    get() = effectiveDocCommentOwner.docComment

  private val effectiveDocCommentOwner: SwiftDocumentableDeclaration
    get() {
      // A documented enclosing SwiftVariable is preferred, then the enclosing
      // SwiftVariableDeclaration, then the pattern itself.
      if (this is SwiftIdentifierPattern) {
        val owner = PsiTreeUtil.getParentOfType(this, SwiftVariable::class.java, true)
        if (owner != null && owner.hasDocComment) {
          return owner
        }
        return PsiTreeUtil.getParentOfType(this, SwiftVariableDeclaration::class.java, true) ?: this
      }
      if (this is SwiftOperatorSign) {
        return PsiTreeUtil.getParentOfType(this.element, SwiftFunctionDeclaration::class.java, true) ?: this
      }
      // An undocumented case uses its clause's comment. The cast throws if the parent is not a
      // SwiftEnumCaseClause.
      if (this is SwiftEnumCase) {
        return when {
          hasDocComment -> this
          else -> parent as SwiftEnumCaseClause
        }
      }
      return this
    }
}
