/*
 * Symbol consumer that ignores every symbol it receives and does nothing.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.jetbrains.swift.symbols.SwiftSymbol

internal object NoOpSymbolConsumer : (SwiftSymbol) -> Unit {
  override fun invoke(symbol: SwiftSymbol) {}
}
