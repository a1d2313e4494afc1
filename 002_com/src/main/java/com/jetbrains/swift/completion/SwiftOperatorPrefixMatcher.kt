/*
 * Builds a completion prefix matcher whose prefix is the operator text typed just before the
 * completion position. The position constructor checks that the element is the trimmed completion
 * placeholder, then walks leaves backward and collects adjacent operator tokens.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionInitializationContext
import com.intellij.codeInsight.completion.PlainPrefixMatcher
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.lexer.SwiftTokenTypes

/**
 * Prefix matcher whose prefix is the operator text before the completion position
 */
class SwiftOperatorPrefixMatcher : PlainPrefixMatcher {
  /**
   * Returns this subclass so a re-prefixed matcher stays an operator matcher.
   */
  override fun cloneWithPrefix(prefix: String): PrefixMatcher =
    SwiftOperatorPrefixMatcher(prefix)

  constructor(prefix: String): super(prefix)

  constructor(position: PsiElement): this(findOperatorPrefix(position))
}

/**
 * Collects all operators until a different type of element is found
 */
private fun findOperatorPrefix(element: PsiElement): String {
  if (!element.textMatches(CompletionInitializationContext.DUMMY_IDENTIFIER_TRIMMED))
    throw IllegalArgumentException("${element.text} is not a valid prefix for operators")

  val builder = StringBuilder()
  var e = PsiTreeUtil.prevLeaf(element)
  // Stops at the first leaf whose type is not in OPERATORS, or at the start of the file; no
  // preceding operator gives an empty prefix.
  while (e != null && e.node?.elementType in SwiftTokenTypes.OPERATORS) {
    // Prepending keeps source order: for leaves "+" then "=" before the placeholder, "=" is
    // visited first, and the result is "+=".
    builder.insert(0, e.text)
    e = PsiTreeUtil.prevLeaf(e)
  }
  return builder.toString()
}
