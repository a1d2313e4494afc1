/*
 * Holds a scope's start and end offsets as Short fields and widens them to Int on every read. A
 * new range is never made by changing this object: withStartOffset, withEndOffset and shiftRight
 * all build a new scope through SwiftScopeFactory.create with Int offsets.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.util.TextRange
import com.jetbrains.cidr.lang.symbols.ComplexTextRange
import com.jetbrains.cidr.lang.symbols.OCSymbolOffsetUtil

class SwiftTinyScope(
  private var startOffsetShort: Short,
  private var endOffsetShort: Short
) : SwiftScope {
  @Deprecated("for serialization only")
  constructor() : this(0, 0)

  override val startOffset: Int
    get() = startOffsetShort.toInt()

  override val endOffset: Int
    get() = endOffsetShort.toInt()

  override fun contains(offset: Int): Boolean {
    // Both ends are inclusive, so the scope 10...20 contains 10 and 20 but not 21.
    return (offset <= endOffsetShort) && (startOffsetShort <= offset)
  }

  override fun withStartOffset(startOffset: Int): SwiftScope {
    return SwiftScopeFactory.create(startOffset, endOffset)
  }

  override fun withEndOffset(endOffset: Int): SwiftScope {
    return SwiftScopeFactory.create(startOffset, endOffset)
  }

  override fun shiftRight(delta: Int): SwiftScope {
    // Short plus Int gives an Int, so the shifted offsets are not cut back to Short here.
    return SwiftScopeFactory.create(startOffsetShort + delta, endOffsetShort + delta)
  }

  override fun toComplexRange(): ComplexTextRange {
    return OCSymbolOffsetUtil.getComplexRange(TextRange(startOffset, endOffset))
  }

  override fun toString(): String {
    return "$startOffsetShort...$endOffsetShort"
  }
}
