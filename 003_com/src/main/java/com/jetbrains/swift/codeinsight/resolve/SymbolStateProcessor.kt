package com.jetbrains.swift.codeinsight.resolve

import com.intellij.psi.ResolveState
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * Receives the type symbols a walk over supertypes (and extensions) reaches, with the resolve state they were
 * reached in; false stops the walk.
 */
fun interface SymbolStateProcessor {
  fun process(symbol: SwiftTypeSymbol, state: ResolveState): Boolean
}
