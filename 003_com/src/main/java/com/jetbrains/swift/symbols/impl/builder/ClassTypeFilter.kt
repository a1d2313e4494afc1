/*
 * Predicate accepting only SwiftClassType values; null and anything else give false.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.jetbrains.swift.psi.types.SwiftClassType

public object ClassTypeFilter : (Any?) -> Boolean {
  override fun invoke(item: Any?): Boolean = item is SwiftClassType
}
