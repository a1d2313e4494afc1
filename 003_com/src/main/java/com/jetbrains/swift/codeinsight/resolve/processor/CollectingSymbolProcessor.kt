/*
 * Collects every symbol from the resolve walk that passes an optional filter, in the order they
 * arrive. processImpl always returns true, so the walk never stops early and every match is kept.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet

class CollectingSymbolProcessor<T: SwiftSymbol> @JvmOverloads constructor(
    name: String?,
    context: SwiftPlace,
    kinds: EnumSet<SwiftDeclarationKind>,
    private val condition: T.() -> Boolean = { true}
) : SwiftAbstractSymbolProcessor<T>(name, context, kinds) {
    private val symbols = mutableListOf<T>()

    override fun processImpl(symbol: T, state: ResolveState): Boolean {
        if (symbol.condition())
            symbols += symbol
        return true
    }

    // Returns the backing list itself as a read-only view, so a reference read early still shows
    // symbols added later.
    val collectedSymbols: List<T> get() = symbols
}
