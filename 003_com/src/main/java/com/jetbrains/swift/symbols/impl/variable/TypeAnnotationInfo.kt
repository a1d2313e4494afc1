package com.jetbrains.swift.symbols.impl.variable

import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftEllipsisType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo

/**
 * A variable typed only by its annotation (`let x: Int`, a parameter): the type is the declared type, there is no
 * initializer.
 */
class TypeAnnotationInfo : SwiftVariableTypeInfo {
  private lateinit var myType: SwiftType

  @Deprecated("for serialization only")
  constructor()

  constructor(type: SwiftType) {
    myType = type
  }

  val type: SwiftType
    get() = myType

  override fun getType(symbol: SwiftSymbol): SwiftType = myType

  override fun getDeclaredType(symbol: SwiftSymbol): SwiftType = myType

  override fun getExpression(symbol: SwiftSymbol): SwiftExpression? = null

  override fun hasInitializer(): Boolean = false

  override fun hasDeclaredType(): Boolean = true

  override fun isVariadic(): Boolean = myType is SwiftEllipsisType

  override fun equals(other: Any?): Boolean = this === other || other is TypeAnnotationInfo && myType == other.myType

  override fun hashCode(): Int = myType.hashCode()

  override fun toString(): String = "TypeAnnotationInfo($myType)"

  companion object {
    /**
     * The declared type (UNKNOWN when none could be built) joined with the initializer's info, where there is one.
     */
    @JvmStatic
    fun attachDeclaredType(initializer: SwiftVariableTypeInfo?, type: SwiftType?): SwiftVariableTypeInfo {
      val declaredType = type ?: SwiftType.UNKNOWN
      return if (initializer == null) TypeAnnotationInfo(declaredType) else TypeAnnotationAndInitializerInfo(declaredType, initializer)
    }
  }
}
