package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.impl.types.substitution.compose
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * A resolve result seen through one more substitution: the result's own substitution followed by [outer].
 */
class DelegatingSymbolResult<T : SwiftSymbol> private constructor(
  original: SwiftSymbolResult<out T>,
  private val outer: SwiftSubstitutor
) : AbstractDelegatingSymbolResult<T>(original) {
  private val original = original

  override fun getSubstitutor(): SwiftSubstitutor {
    val inner = original.substitutor
    if (inner === SwiftSubstitutor.EMPTY) return outer
    return inner.compose(outer, true)
  }

  companion object {
    /** The result with [substitutor] applied after its own; non-symbol results and empty substitutors as they are. */
    @JvmStatic
    fun <T : SwiftSymbol> create(result: SwiftResolveResult<out T>, substitutor: SwiftSubstitutor): SwiftResolveResult<out T> {
      if (substitutor === SwiftSubstitutor.EMPTY) return result
      val symbolResult = result.asSymbolResult() ?: return result
      return DelegatingSymbolResult(symbolResult, substitutor)
    }
  }
}
