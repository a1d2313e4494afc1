package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * Helper class that can be extended to provide custom delegating symbol processor
 * without going into mess of symbol kinds.
 */
abstract class SwiftDelegatingProcessor<T: SwiftSymbol>(val delegate: SwiftSymbolProcessor) :
    SwiftAbstractSymbolProcessor<T>(delegate.name, delegate.context, delegate.kinds) {

    /**
     * Name, context and kinds come from the delegate; each symbol and its state are forwarded, and
     * the result is returned unchanged.
     */
    override fun processImpl(symbol: T, state: ResolveState): Boolean {
        return delegate.process(symbol, state)
    }

}
