/*
 * Base class for variables that declare a type and may have an initializer. Expression lookup,
 * initializer presence and offset shifts are forwarded to the wrapped initializer info. Without
 * one, the expression is null and hasInitializer is false.
 */
package com.jetbrains.swift.symbols.impl.variable

import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo

abstract class AbstractTypeAnnotationAndInitializerInfo : SwiftVariableTypeInfo {
  constructor()

  constructor(initializer: SwiftVariableTypeInfo?) {
    myInitializer = initializer
  }

  override fun getExpression(symbol: SwiftSymbol): SwiftExpression? = myInitializer?.getExpression(symbol)

  override fun hasInitializer(): Boolean = myInitializer?.hasInitializer() ?: false

  override fun hasDeclaredType(): Boolean = true

  override fun updateOffset(start: Int, lengthShift: Int) {
    myInitializer?.updateOffset(start, lengthShift)
  }

  /**
   * Stays null when the no-argument constructor is used.
   */
  private var myInitializer: SwiftVariableTypeInfo? = null
}
