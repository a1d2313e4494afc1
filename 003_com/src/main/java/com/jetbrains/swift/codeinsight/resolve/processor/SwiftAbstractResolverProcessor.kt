/*
 * Declares what a resolve processor offers after the walk: the filtered result list, the filtering
 * strategy applied, and flags about the validity and accessibility of the results. Subclasses
 * decide how these flags are derived and how they relate to each other.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet

abstract class SwiftAbstractResolverProcessor<T: SwiftSymbol>(
    name: String?,
    context: SwiftPlace,
    kinds: EnumSet<SwiftDeclarationKind>
) : SwiftAbstractSymbolProcessor<T>(name, context, kinds) {

    /**
     * Covariant `out T`, so a processor can expose results typed to a subtype of T.
     */
    abstract val results: List<SwiftSymbolResult<out T>>
    /**
     * Contravariant `in T`, so a strategy written for any supertype of T can filter these results.
     */
    abstract val filteringStrategy: SwiftFilteringStrategy<in T>

    abstract fun hasValidResults(): Boolean
    abstract fun hasAccessibleResults(): Boolean
    abstract fun hasInaccessibleResults(): Boolean

    abstract fun hasInvalidResults(): Boolean
    abstract fun hasAnyResults(): Boolean
    abstract fun hasAnyAccessibleResults(): Boolean
}
