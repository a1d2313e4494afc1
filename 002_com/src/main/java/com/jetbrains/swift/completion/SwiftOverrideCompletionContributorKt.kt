@file:JvmName("SwiftOverrideCompletionContributorKt")

package com.jetbrains.swift.completion

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.lexer.SwiftTokenTypes

/**
 * Returns the first element of the run of operators directly preceding this element
 */
private fun PsiElement.skipOperatorsBackward(): PsiElement {
  var prev = this
  // Unlike prevLeaf, whitespace and comments between operators do not end the run; returns this
  // when no operator precedes.
  var next = PsiTreeUtil.prevVisibleLeaf(prev)
  while (next != null && next.node.elementType in SwiftTokenTypes.OPERATORS) {
    prev = next
    next = PsiTreeUtil.prevVisibleLeaf(prev)
  }
  return prev
}
