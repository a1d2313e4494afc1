/*
 * Keeps the first symbol from the resolve walk that passes the filter. Once it finds one, it
 * returns false so the walk can stop.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet

class SingleItemCollector<T: SwiftSymbol> @JvmOverloads constructor(
    name: String?,
    context: SwiftPlace,
    kinds: EnumSet<SwiftDeclarationKind>,
    private val condition: T.() -> Boolean = { true }
) : SwiftAbstractSymbolProcessor<T>(name, context, kinds) {
    var foundValue: T? = null
        private set

    override fun processImpl(symbol: T, state: ResolveState): Boolean {
        // Once a value is set, later symbols are never checked or stored, even if the walk keeps
        // calling.
        if (foundValue == null && symbol.condition())
            foundValue = symbol
        // Returns true (continue) while nothing has matched and false from the first match on. If
        // nothing ever matches, foundValue stays null.
        return foundValue == null
    }
}
