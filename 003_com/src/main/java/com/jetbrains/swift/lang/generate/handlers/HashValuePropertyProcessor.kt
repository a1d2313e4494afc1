/*
 * Serves as a yes/no probe for a `hashValue` property. The walk stops at the first valid variable
 * for which isHashValue() is true, so processRawMembers returns false exactly when such a property
 * exists. ImplementCandidatesFromProtocolProcessor negates that result.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.isInvalid
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import java.util.EnumSet

/**
 * Stops processing as soon as a `hashValue` property is found.
 */
internal class HashValuePropertyProcessor(name: String?,
                                          place: SwiftPlace,
                                          kinds: EnumSet<SwiftDeclarationKind>)
: SwiftAbstractSymbolProcessor<SwiftSymbol>(name, place, kinds) {

    override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
        if (state.isInvalid()) {
            return true
        }

        // Returning false ends the walk. Each symbol must be a SwiftVariableSymbol, or the cast
        // throws.
        return !(symbol as SwiftVariableSymbol).isHashValue()
    }

}
