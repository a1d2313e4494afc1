/*
 * Wraps another type info and strips one optional layer. Types and declared types that are
 * optionals with a known component become that component. The expression becomes the operand of an
 * optional-chaining or forced-value expression.
 */
package com.jetbrains.swift.symbols.impl.variable

import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftForcedValueExpression
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo

class OptionalTypeInfo(original : SwiftVariableTypeInfo?) : DelegatingTypeInfo(original) {
  override fun getType(symbol: SwiftSymbol): SwiftType = unwrap(super.getType(symbol))

  override fun getDeclaredType(symbol: SwiftSymbol) = super.getDeclaredType(symbol)?.let { unwrap(it) }

  /**
   * An optional with a null component is returned as is.
   */
  private fun unwrap(type: SwiftType) = if (type is SwiftOptionalType && type.component != null) type.component!! else type

  /**
   * Any other expression, or a null one, yields null instead of the delegate's expression.
   */
  override fun getExpression(symbol: SwiftSymbol): SwiftExpression? = super.getExpression(symbol).let {
    when (it) {
      is SwiftOptionalChainingExpression -> it.expression
      is SwiftForcedValueExpression -> it.expression
      else -> null
    }
  }
}
