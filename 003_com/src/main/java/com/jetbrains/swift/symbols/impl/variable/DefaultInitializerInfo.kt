package com.jetbrains.swift.symbols.impl.variable

import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo

/**
 * Stands for an initializer that exists but is not kept (a parameter's default value, a library declaration's
 * `= default`): it tells that there is one, nothing more. One shared instance.
 */
class DefaultInitializerInfo private constructor() : SwiftVariableTypeInfo {
  override fun getType(symbol: SwiftSymbol): SwiftType = SwiftType.UNKNOWN

  override fun getDeclaredType(symbol: SwiftSymbol): SwiftType? = null

  override fun getExpression(symbol: SwiftSymbol): SwiftExpression? = null

  override fun hasInitializer(): Boolean = true

  override fun hasDeclaredType(): Boolean = false

  override fun toString(): String = "DefaultInitializerInfo"

  companion object {
    @JvmField
    val INSTANCE: DefaultInitializerInfo = DefaultInitializerInfo()
  }
}
