/*
 * Reports one fixed type as both the type and the declared type, with no initializer expression.
 * hasInitializer only echoes the constructor flag, which defaults to false.
 */
package com.jetbrains.swift.symbols.impl.variable

import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo

/**
 * Type info of a synthetic variable symbol with a fixed type
 */
class SwiftSyntheticVariableTypeInfo(val type: SwiftType, private val hasInitializer: Boolean = false) : SwiftVariableTypeInfo {
  override fun getType(symbol: SwiftSymbol): SwiftType = type

  /**
   * Always true, because the fixed type counts as declared.
   */
  override fun hasDeclaredType(): Boolean = true

  override fun getDeclaredType(symbol: SwiftSymbol): SwiftType? = type

  override fun hasInitializer() = hasInitializer

  override fun getExpression(symbol: SwiftSymbol): SwiftExpression? = null
}
