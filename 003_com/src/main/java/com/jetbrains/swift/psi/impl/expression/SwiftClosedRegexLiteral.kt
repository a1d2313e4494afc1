/*
 * Exposes the closing delimiter of a regex literal, which is its last child leaf.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftRegexLiteralExpression

interface SwiftClosedRegexLiteral : SwiftRegexLiteralExpression {
  val closingDelimiter: LeafPsiElement
    get() {
      val terminator = lastChild as LeafPsiElement
      // Throws IllegalStateException carrying the literal's text when the last child is not a
      // regex end token.
      check(SwiftTokenTypes.REGEX_END_TOKENS.contains(terminator.node.elementType)) { text }
      return terminator
    }
}
