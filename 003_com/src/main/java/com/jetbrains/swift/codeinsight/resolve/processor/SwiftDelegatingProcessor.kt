package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet

/**
 * Processor that passes processed symbols to [delegate] processor.
 * By default it uses the same kinds that [delegate] contains.
 * [kinds] Custom filter for delegate results.
 */
open class SwiftDelegatingProcessor<T : SwiftSymbol> @JvmOverloads constructor(
    private val delegate: SwiftSymbolProcessor,
    kinds: EnumSet<SwiftDeclarationKind> = delegate.kinds
) : SwiftAbstractSymbolProcessor<T>(delegate.name, delegate.place, kinds) {

    /**
     * Name and place come from the delegate; only kinds may differ, and each symbol goes through
     * the delegate's full process.
     */
    override fun processImpl(symbol: T, state: ResolveState): Boolean {
        return delegate.process(symbol, state)
    }
}
