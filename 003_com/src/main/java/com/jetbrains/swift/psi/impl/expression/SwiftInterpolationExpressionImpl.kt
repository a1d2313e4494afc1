/*
 * Implements a string interpolation segment that acts as a reference spanning several text ranges.
 * It has no type of its own: getType is UNKNOWN, inferType throws, and the call-related accessors
 * return null or empty. Resolution goes through SwiftInterpolationExpressionReference. The
 * reference ranges are the parenthesized parts of its argument list.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.psi.MultiRangeReference
import com.intellij.psi.PsiElement
import com.intellij.psi.ReferenceRange
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftInterpolationExpressionReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftInterpolationExpression
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument
import com.jetbrains.swift.psi.impl.SwiftExpressionReferenceElementBase
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol

abstract class SwiftInterpolationExpressionImpl(node: ASTNode) : SwiftExpressionReferenceElementBase<SwiftSymbol>(node),
                                                                 SwiftInterpolationExpression,
                                                                 MultiRangeReference {
  override fun getType(): SwiftType = SwiftType.UNKNOWN
  /**
   * Callers must use getType instead; any call here throws UnsupportedOperationException.
   */
  override fun inferType(): SwiftType = throw UnsupportedOperationException()
  override fun getTrailingClosureArgumentList(): List<SwiftTrailingClosureArgument> = emptyList()
  override fun getTailClosure(): SwiftClosureExpression? = null
  override fun createSwiftReference(): SwiftReference<SwiftSymbol> = SwiftInterpolationExpressionReference(this)
  override fun getNameElement(): PsiElement? = null
  override fun isMutable(): Boolean = false
  override fun getInvokedExpression(): SwiftExpression? = null

  override fun isMetaTypeReference(): Boolean = false

  override fun getRangeInElement(): TextRange = ReferenceRange.getRange(this)
  /**
   * The parenthesis ranges are relative to the argument list, so each one is shifted by the list's
   * offset inside this element. For a list starting at offset 1, a range of 0 to 1 becomes 1 to 2.
   */
  override fun getRanges(): List<TextRange> =
      SwiftPsiUtil.getParenthesesTextRanges(argumentList).map { range -> range.shiftRight(argumentList.startOffsetInParent) }

  /**
   * The canonical text is the element's full source text.
   */
  override fun getCanonicalText(): String = text
}
