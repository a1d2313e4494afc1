/*
 * Predicate over symbol attributes that keeps only those whose isBuiltIn flag is false.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.jetbrains.swift.symbols.SwiftSymbolAttribute

internal object NonBuiltInAttributeFilter : (SwiftSymbolAttribute) -> Boolean {
  override fun invoke(attribute: SwiftSymbolAttribute): Boolean {
    return !attribute.isBuiltIn
  }
}
