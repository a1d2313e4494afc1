/*
 * Pairs an annotated type with the info of the initializer, if there is one. Type queries answer
 * from the annotation alone. Expression, initializer presence and offset updates are passed on to
 * the initializer's info.
 */
package com.jetbrains.swift.symbols.impl.variable

import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo

/**
 * A variable with both an annotation and an initializer (`var x: Int = 0`): the annotation gives the type.
 */
class TypeAnnotationAndInitializerInfo : SwiftVariableTypeInfo {
  /**
   * Set only by the full constructor. After the serialization constructor it stays unset until it
   * is filled, and reading it earlier throws.
   */
  private lateinit var myType: SwiftType
  private var myInitializer: SwiftVariableTypeInfo? = null

  @Deprecated("for serialization only")
  constructor()

  constructor(type: SwiftType, initializer: SwiftVariableTypeInfo?) {
    myType = type
    myInitializer = initializer
  }

  override fun getExpression(symbol: SwiftSymbol): SwiftExpression? = myInitializer?.getExpression(symbol)

  /**
   * A null initializer info counts as no initializer, even though this class is the one for
   * annotated declarations with an initializer.
   */
  override fun hasInitializer(): Boolean = myInitializer?.hasInitializer() ?: false

  override fun hasDeclaredType(): Boolean = true

  override fun updateOffset(start: Int, lengthShift: Int) {
    myInitializer?.updateOffset(start, lengthShift)
  }

  /**
   * The initializer's own type is never consulted, so `var x: Double = 1` is typed Double.
   */
  override fun getType(symbol: SwiftSymbol): SwiftType = myType

  override fun getDeclaredType(symbol: SwiftSymbol): SwiftType = myType

  override fun toString(): String = "TypeAnnotationAndInitializerInfo($myType)"
}
