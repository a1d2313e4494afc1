/*
 * Describes a scope made of a base scope minus an excluded one. An offset is contained only when
 * the base contains it and the excluded scope does not. Start, end and complex range come from the
 * base alone. Every transform returns a new pair.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.jetbrains.cidr.lang.symbols.ComplexTextRange

class SwiftIntersectedScope : SwiftScope {
  private lateinit var scope: SwiftScope
  private lateinit var excludedScope: SwiftScope

  constructor(scope: SwiftScope, excludedScope: SwiftScope) {
    this.scope = scope
    this.excludedScope = excludedScope
  }

  /**
   * This constructor leaves both lateinit fields unassigned, so any member used before they are
   * set throws UninitializedPropertyAccessException.
   */
  @Deprecated("for serialization only")
  constructor() {
  }

  override val startOffset: Int get() = scope.startOffset

  override val endOffset: Int get() = scope.endOffset

  override fun contains(offset: Int): Boolean = scope.contains(offset) && !excludedScope.contains(offset)

  /**
   * Only the base start moves; the excluded scope is reused unchanged.
   */
  override fun withStartOffset(startOffset: Int): SwiftScope =
    scope.withStartOffset(startOffset).let { SwiftIntersectedScope(it, excludedScope)}

  override fun withEndOffset(endOffset: Int): SwiftScope {
    return scope.withEndOffset(endOffset).let { SwiftIntersectedScope(it, excludedScope) }
  }

  /**
   * Both scopes shift by the same delta, so the excluded part keeps its position relative to the
   * base.
   */
  override fun shiftRight(delta: Int): SwiftScope {
    return scope.shiftRight(delta).let { SwiftIntersectedScope(it, excludedScope.shiftRight(delta)) }
  }

  override fun toComplexRange(): ComplexTextRange = scope.toComplexRange()

  override fun toString(): String {
    return "$scope excluding $excludedScope"
  }
}
