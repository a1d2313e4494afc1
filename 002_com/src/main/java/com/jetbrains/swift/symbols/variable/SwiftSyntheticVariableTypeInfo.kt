/*
 * Reports one fixed type for a symbol, ignoring the symbol argument; that type counts as declared,
 * and no initializer or expression exists.
 */
package com.jetbrains.swift.symbols.variable

import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol

class SwiftSyntheticVariableTypeInfo(val type: SwiftType) : VariableTypeInfo {
  override fun getType(symbol: SwiftSymbol): SwiftType = type


  override fun hasDeclaredType() = true
  override fun getDeclaredType(symbol: SwiftSymbol): SwiftType? = type


  override fun hasInitializer() = false
  override fun getExpression(symbol: SwiftSymbol): SwiftExpression? = null
}
