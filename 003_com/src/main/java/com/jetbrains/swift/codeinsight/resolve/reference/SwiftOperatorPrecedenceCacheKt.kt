/*
 * Small helpers for the precedence cache. They invert pairs and orders, add a map setter that
 * keeps both directions of a pair consistent, and add a bulk put into the symbol-dependent cache
 * that does not overwrite.
 */
@file:JvmName("SwiftOperatorPrecedenceCacheKt")

package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.swift.symbols.SwiftOperatorPrecedence.Order
import com.jetbrains.swift.symbols.SwiftPrecedenceGroupSymbol

private val Pair<SwiftPrecedenceGroupSymbol, SwiftPrecedenceGroupSymbol>.inverse
  get() = this.second to this.first

internal val Order.inverse: Order
  get() = getInverse()

internal operator fun MutableMap<Pair<SwiftPrecedenceGroupSymbol, SwiftPrecedenceGroupSymbol>, Order>.set(
  key: Pair<SwiftPrecedenceGroupSymbol, SwiftPrecedenceGroupSymbol>,
  value: Order
) {
  this.put(key, value)
  // Storing (A, B) as HIGHER therefore also stores (B, A) as HIGHER.inverse, so lookups in either
  // order agree.
  this.put(key.inverse, value.inverse)
}

internal fun <K : Any, V : Any> SwiftSymbolDependentCache<K, V>.putAllIfAbsent(other: Map<K, V>) {
  other.forEach { (key, value) -> putIfAbsent(key, value) }
}
