/*
 * Resolves references to type declarations across all type kinds. Explicit generic arguments from
 * the reference are folded into the state's substitutor before the superclass sees each symbol.
 * Filtering uses a type-specific strategy built once per processor from the same place.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGenericReferenceInfo
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.codeinsight.resolve.updateSubstitutor

open class SwiftTypeResolverProcessor(
        name: String?,
        context: SwiftPlace,
        referenceInfo: SwiftGenericReferenceInfo,
        acceptMultipleResults: Boolean,
        accessControlContext: SwiftAccessControlContext
) : SwiftResolverProcessor<SwiftTypeSymbol>(name, context, SwiftDeclarationKind.TYPES, acceptMultipleResults, accessControlContext) {
    /**
     * Built from the reference info and place, and used only by doProcess to substitute explicit
     * generics.
     */
    private val genericHelper: SwiftGenericHelper<SwiftTypeSymbol> = SwiftGenericHelper(referenceInfo, context)
    private val typeFilteringStrategy: SwiftFilteringStrategy<SwiftTypeSymbol> = SwiftTypeFilteringStrategy(context)

    /**
     * The lambda passes the symbol and its argument to the helper, and the superclass then
     * processes the symbol under the updated state.
     */
    override fun doProcess(symbol: SwiftTypeSymbol, state: ResolveState): Boolean {
        return super.doProcess(symbol, state.updateSubstitutor() { genericHelper.substituteExplicitGenerics(symbol, it) })
    }

    /**
     * Returns the same instance built at construction on every access.
     */
    override val filteringStrategy: SwiftFilteringStrategy<in SwiftTypeSymbol>
        get() = typeFilteringStrategy
}
