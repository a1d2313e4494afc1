/*
 * Wraps another VariableTypeInfo and post-processes its answers rather than computing its own:
 * each override asks the superclass first, then passes types through unwrap and reduces
 * expressions to their inner operand.
 */
package com.jetbrains.swift.symbols.variable

import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftForcedValueExpression
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * Type info that strips one level of optionality from the delegate's types and
 * exposes the operand of an optional-chaining or forced-value expression.
 */
internal class OptionalTypeInfo(original: VariableTypeInfo?) : DelegatingTypeInfo(original) {

  /**
   * The !! makes this throw when the superclass yields no type; a non-optional type comes back
   * unchanged.
   */
  override fun getType(symbol: SwiftSymbol): SwiftType {
    return unwrap(super.getType(symbol))!!
  }

  override fun getDeclaredType(symbol: SwiftSymbol): SwiftType? {
    return unwrap(super.getDeclaredType(symbol))
  }

  /**
   * Only the outermost layer is removed, so Int?? yields Int? while Int and null pass through as
   * they are.
   */
  private fun unwrap(type: SwiftType?): SwiftType? {
    return when (type) {
      is SwiftOptionalType -> type.component
      else -> type
    }
  }

  override fun getExpression(symbol: SwiftSymbol): SwiftExpression? {
    val expression = super.getExpression(symbol)

    // Any other expression, including null from the superclass, gives null.
    return when(expression) {
      is SwiftOptionalChainingExpression -> expression.expression
      is SwiftForcedValueExpression -> expression.expression
      else -> null
    }
  }
}
