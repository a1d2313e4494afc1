/*
 * Forwards symbol processing and every result query to a wrapped resolver processor, copying its
 * name and place but allowing a different kinds set. Symbols handled here go to the delegate's
 * processImpl, so results build up in the delegate, and the has-queries and results read them back
 * from it.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet

/**
 * Processor that redirects processing and result queries to [delegate] processor.
 * By default it uses the same kinds that [delegate] contains.
 * [kinds] Custom filter for delegate results.
 */
open class SwiftDelegatingResolverProcessor<T : SwiftSymbol> @JvmOverloads constructor(
    private val delegate: SwiftAbstractResolverProcessor<T>,
    kinds: EnumSet<SwiftDeclarationKind> = delegate.kinds
) : SwiftAbstractResolverProcessor<T>(delegate.name, delegate.place, kinds) {

    override fun processImpl(symbol: T, state: ResolveState): Boolean {
        // The delegate's return value is passed back unchanged, so its decision to stop or
        // continue processing also holds for the wrapper.
        return delegate.processImpl(symbol, state)
    }

    /**
     * Reusing the delegate's strategy makes overload filtering here the same as in the delegate.
     */
    override val filteringStrategy: SwiftFilteringStrategy<in T>
        get() = delegate.filteringStrategy

    override fun hasInvalidResults(): Boolean {
        return delegate.hasInvalidResults()
    }

    override fun hasAnyResults(): Boolean {
        return delegate.hasAnyResults()
    }

    override fun hasAnyAccessibleResults(): Boolean {
        return delegate.hasAnyAccessibleResults()
    }

    override fun hasValidResults(): Boolean {
        return delegate.hasValidResults()
    }

    override fun hasAccessibleResults(): Boolean {
        return delegate.hasAccessibleResults()
    }

    override fun hasInaccessibleResults(): Boolean {
        return delegate.hasInaccessibleResults()
    }

    /**
     * Read from the delegate, so symbols accepted through this wrapper appear in the delegate's
     * results.
     */
    override val results: List<SwiftSymbolResult<out T>>
        get() = delegate.results
}
