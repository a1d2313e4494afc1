/*
 * Names each cache slot in Cache and supplies the value to assume when a slot has nothing stored:
 * UNKNOWN for types, false for mutability and an empty list for resolve results.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol

sealed interface CacheKind<Value> {
  val defaultValue: Value

  sealed interface Resolve<Symbol : SwiftSymbol> : CacheKind<List<SwiftSymbolResult<out Symbol>>>
  object Type : CacheKind<SwiftType> {
    override val defaultValue: SwiftType
      get() = SwiftType.UNKNOWN
  }
  object Mutability : CacheKind<Boolean> {
    override val defaultValue: Boolean
      get() = false
  }

  companion object {
    @JvmStatic
    fun <T : SwiftSymbol> resolve(): Resolve<T> = ResolveImpl as Resolve<T>

    private object ResolveImpl : Resolve<SwiftSymbol> {
      override val defaultValue: List<SwiftSymbolResult<SwiftSymbol>>
        get() = emptyList()
    }
  }
}
