/*
 * Lets the platform rewrite the content of a Swift literal expression. For string literals,
 * getRangeInElement marks the text between the quotes as editable. handleContentChange then
 * escapes the new content for that string's escape level and multiline form, splices it over the
 * range in the old text, and replaces the element with a freshly created literal.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.openapi.util.TextRange
import com.intellij.psi.AbstractElementManipulator
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftStringEscapeUtils

class SwiftLiteralExpressionManipulator : AbstractElementManipulator<SwiftLiteralExpression>() {
  override fun handleContentChange(
    element: SwiftLiteralExpression,
    range: TextRange,
    newContent: String
  ): SwiftLiteralExpression? {
    val string = element.string
    // A non-string literal gets the new content inserted unescaped.
    val escapedInnerContent = string?.let {
      SwiftStringEscapeUtils.escapeSwiftString(newContent, it.escapeLevel, it.isMultiline)
    } ?: newContent

    // The range is relative to the element's own text, so the quotes outside it are kept.
    val newElementContent = range.replace(element.text, escapedInnerContent)

    val newElement = SwiftPsiElementFactory.getInstance(element).createLiteralExpression(newElementContent, null)

    return element.replace(newElement) as SwiftLiteralExpression?
  }

  override fun getRangeInElement(element: SwiftLiteralExpression): TextRange {
    val string = element.string
    if (string == null) {
      // not a string literal: use the default range
      return super.getRangeInElement(element)
    }

    val prefixLength = string.beginQuote.textLength
    // A missing closing quote counts as zero length, so the range then runs to the end of the
    // literal.
    val postfixLength = string.endQuote?.textLength ?: 0
    return TextRange(prefixLength, string.textLength - postfixLength)
  }
}
