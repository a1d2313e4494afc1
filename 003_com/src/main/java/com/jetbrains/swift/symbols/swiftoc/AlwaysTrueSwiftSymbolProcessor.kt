/*
 * Accepts every Swift symbol by returning true, so iteration never stops early.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.util.Processor
import com.jetbrains.swift.symbols.SwiftSymbol

internal object AlwaysTrueSwiftSymbolProcessor : Processor<SwiftSymbol> {
  override fun process(it: SwiftSymbol?): Boolean = true
}
