/*
 * Predicate accepting only SwiftGlobalParameterSymbol instances; null and any other value give
 * false.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.jetbrains.swift.symbols.impl.parameter.SwiftGlobalParameterSymbol

public object SwiftGlobalParameterFilter : (Any?) -> Boolean {
  override fun invoke(item: Any?): Boolean = item is SwiftGlobalParameterSymbol
}
