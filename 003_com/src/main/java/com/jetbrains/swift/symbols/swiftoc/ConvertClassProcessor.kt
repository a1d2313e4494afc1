/*
 * Symbol processor that skips any symbol whose resolve state is invalid and ends the walk at the
 * first valid one.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import java.util.EnumSet
import com.jetbrains.swift.codeinsight.resolve.isInvalid

class ConvertClassProcessor(name: String, context: SwiftPlace, kinds: EnumSet<*>) : SwiftAbstractSymbolProcessor(name, context, kinds) {
  override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
    // Returning true lets the walk go on to the next candidate.
    if (state.isInvalid()) return true
    // the first valid type symbol stops the processing
    symbol as SwiftTypeSymbol
    // The cast above throws if the valid symbol is not a SwiftTypeSymbol, so this line is reached
    // only for type symbols.
    return false
  }
}
