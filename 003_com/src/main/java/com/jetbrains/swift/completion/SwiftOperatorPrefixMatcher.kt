/*
 * Matches completion items against operator text, not identifier text. The position constructor
 * collects the run of operator tokens directly before the completion dummy identifier and uses it
 * as the prefix. cloneWithPrefix builds a new operator matcher, so the matcher keeps its kind
 * whenever the platform changes the prefix.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.codeInsight.completion.PlainPrefixMatcher
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.lexer.SwiftTokenTypes

class SwiftOperatorPrefixMatcher(prefix: String) : PlainPrefixMatcher(prefix) {
  constructor(position: PsiElement) : this(findOperatorPrefix(position))

  override fun cloneWithPrefix(prefix: String): PrefixMatcher = SwiftOperatorPrefixMatcher(prefix)
}

/**
 * [CompletionUtil#findJavaIdentifierPrefix] equivalent for operators
 *
 * @param position to use
 * @return operator text directly preceding [position]
 * @throws IllegalArgumentException if [position] is not the dummy identifier
 */
internal fun findOperatorPrefix(position: PsiElement): String {
  // Precondition: position must be the completion dummy identifier, otherwise an
  // IllegalArgumentException is thrown.
  require(position.textMatches(CompletionUtil.DUMMY_IDENTIFIER_TRIMMED)) {
    "${position.text} is not a valid prefix for operators"
  }

  val prefix = StringBuilder()
  // The first step skips empty leaves; later steps use the default prevLeaf overload.
  var prev = PsiTreeUtil.prevLeaf(position, true)
  // Walks backward and stops at the first leaf whose type is not in SwiftTokenTypes.OPERATORS, or
  // at the start of the tree. Each text is inserted at the front, so leaves "&" then "+" read
  // backward give "&+". With no operator before the dummy, the result is an empty string.
  while (prev != null && SwiftTokenTypes.OPERATORS.contains(prev.node?.elementType)) {
    prefix.insert(0, prev.text)
    prev = PsiTreeUtil.prevLeaf(prev)
  }
  return prefix.toString()
}
