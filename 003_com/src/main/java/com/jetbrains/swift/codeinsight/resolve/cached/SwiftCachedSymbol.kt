/*
 * Encodes a symbol as a cached reference that can be resolved again later through an inclusion
 * context. A module is stored by its qualified name; any other symbol is stored by its outermost
 * enclosing symbol's file and offset, plus one part per nested level below it.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import kotlin.Lazy

sealed interface SwiftCachedSymbol {
  fun getSymbol(lazyContext: Lazy<OCInclusionContext?>): SwiftSymbol?

  companion object {
    @JvmStatic
    fun asCachedSymbol(symbol: SwiftSymbol): SwiftCachedSymbol = symbol.asCachedSymbolImpl()

    private fun SwiftSymbol.asCachedSymbolImpl(): SwiftCachedSymbol {
      if (this is SwiftModuleSymbol) {
        return SwiftCachedModuleSymbol(qualifiedName)
      }
      // Path from the top-level symbol down to this one, one part per nesting level
      val parts = mutableListOf<SwiftCachedResolvePart>()
      var prevSymbol: SwiftSymbol = this
      var parentSymbol = context
      // Example: a member M inside top-level type T adds a part for M's offset, then moves to T,
      // whose context is null; parts is [M] and T's file and offset are stored.
      while (parentSymbol != null) {
        // The flag records whether this level is a generic parameter.
        parts.add(SwiftCachedResolvePart(prevSymbol.offset, prevSymbol is SwiftGenericParameterSymbol))
        prevSymbol = parentSymbol
        parentSymbol = parentSymbol.context
      }
      parts.reverse()

      return SwiftCachedRegularSymbol(null, prevSymbol.containingFile, prevSymbol.offset, parts)
    }
  }
}
