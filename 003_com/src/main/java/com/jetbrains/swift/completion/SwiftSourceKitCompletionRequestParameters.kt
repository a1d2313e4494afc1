/*
 * Derives the prefix, the request offset and an optional bracket state for a SourceKit completion
 * request from the completion position. createInstance gives up inside comments, then tries a
 * bracket-argument-list shape, then a reference-expression name, and otherwise uses the position's
 * own text and start offset. Every prefix has the completion dummy identifier stripped.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftBracketArgumentList
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.elementType
import com.jetbrains.swift.psi.impl.nextNonWhitespaceOrCommentLeaf

class SwiftSourceKitCompletionRequestParameters(
  val prefix: String,
  val offsetForRequest: Int,
  val bracketsState: SwiftSourceKitCompletionContributor.BracketsState? = null) {
  companion object {
    fun createInstance(parameters: CompletionParameters): SwiftSourceKitCompletionRequestParameters? {
      if (parameters.position.elementType in SwiftTokenTypes.COMMENTS) return null
      return bracketsParametersIfAvailable(parameters.position)
             ?: callableParametersIfAvailable(parameters.position)
             ?: SwiftSourceKitCompletionRequestParameters(parameters.position.text.dropDummyIdentifier(),
                                                          parameters.position.textRange.startOffset)
    }

    private fun bracketsParametersIfAvailable(position: PsiElement): SwiftSourceKitCompletionRequestParameters? {
      val bracketArgumentList = PsiTreeUtil.getParentOfType(position, SwiftBracketArgumentList::class.java, true) ?: return null
      // Applies only when the caret token directly follows the list's first child. The request
      // then starts at that child, and the prefix gains a leading "[", so "xIntellijIdeaRulezzz"
      // becomes "[x".
      return bracketArgumentList.firstChild?.takeIf { it.nextNonWhitespaceOrCommentLeaf == position }?.let {
        // CLOSED when the list already ends with R_BRACKET, OPEN otherwise.
        val bracketsState = if (bracketArgumentList.lastChild?.elementType == SwiftParserTypes.R_BRACKET) {
          SwiftSourceKitCompletionContributor.BracketsState.CLOSED
        }
        else {
          SwiftSourceKitCompletionContributor.BracketsState.OPEN
        }
        SwiftSourceKitCompletionRequestParameters("[" + position.text.dropDummyIdentifier(), it.textRange.startOffset, bracketsState)
      }
    }

    private fun callableParametersIfAvailable(position: PsiElement): SwiftSourceKitCompletionRequestParameters? {
      val expression = position.parent as? SwiftReferenceExpression ?: return null
      // A position that is not the expression's name element returns null, which leaves
      // createInstance to its fallback.
      if (position != expression.nameElement) {
        return null
      }

      return SwiftSourceKitCompletionRequestParameters(position.text.dropDummyIdentifier(), position.textRange.startOffset)
    }
  }
}
