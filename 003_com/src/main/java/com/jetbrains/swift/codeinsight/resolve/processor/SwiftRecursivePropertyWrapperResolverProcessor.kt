/*
 * Resolves type symbols the way its recursive type resolver parent does, but first passes each
 * symbol and the looked-up name through an attribute validity check that yields the resolve state.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind
import com.jetbrains.swift.codeinsight.resolve.checkAttributeValidity
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftTypeSymbol

internal class SwiftRecursivePropertyWrapperResolverProcessor(name: String?, context: SwiftPlace,
                                                              callInfo: SwiftCallableReferenceInfo,
                                                              checkTypes: Boolean, acceptMultipleResults: Boolean)
    : SwiftRecursiveTypeResolverProcessor(name, context, callInfo, checkTypes, acceptMultipleResults) {

    /**
     * The parent receives the state returned by checkAttributeValidity, not the caller's initial
     * state, so the result of that check travels with the symbol.
     */
    override fun doProcess(symbol: SwiftTypeSymbol, initialState: ResolveState): Boolean =
            super.doProcess(symbol, symbol.checkAttributeValidity(initialState, name, SwiftAttributeKind.OTHER))
}
