package com.jetbrains.swift.symbols.impl.variable

import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo

/**
 * A variable with both an annotation and an initializer (`var x: Int = 0`): the annotation gives the type.
 */
class TypeAnnotationAndInitializerInfo : AbstractTypeAnnotationAndInitializerInfo {
  private lateinit var myType: SwiftType

  @Deprecated("for serialization only")
  constructor() : super()

  constructor(type: SwiftType, initializer: SwiftVariableTypeInfo?) : super(initializer) {
    myType = type
  }

  override fun getType(symbol: SwiftSymbol): SwiftType = myType

  override fun getDeclaredType(symbol: SwiftSymbol): SwiftType = myType

  override fun toString(): String = "TypeAnnotationAndInitializerInfo($myType)"
}
