package com.jetbrains.swift.psi.impl.expression

import com.jetbrains.swift.psi.SwiftRegexLiteralExpression

/**
 * For a start delimiter "##/" (length 3), escapeDepth is 2; for plain "/" it is 0.
 */
interface SwiftEscapedRegexLiteral : SwiftRegexLiteralExpression {
  /** Length of the start delimiter minus its base character. */
  val escapeDepth: Int get() = startDelimiter.textLength - 1
}
