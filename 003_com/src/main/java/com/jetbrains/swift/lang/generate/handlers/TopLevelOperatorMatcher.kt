/*
 * Looks for a top-level operator function that could implement a given operator requirement of the
 * context's type. A delivered callable matches only when it has no containing type and the
 * context's checkCouldInherit accepts it for baseSymbol. A match returns false and stops the walk,
 * which isImplementedByTopLevelOperator reads as found.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.isInvalid
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet

class TopLevelOperatorMatcher(
    name: String?,
    context: SwiftPlace,
    kinds: EnumSet<SwiftDeclarationKind>,
    private val overrideContext: SwiftOverrideImplementContext,
    private val baseSymbol: SwiftMemberSymbol
) : SwiftAbstractSymbolProcessor<SwiftSymbol>(name, context, kinds) {

    override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
        if (state.isInvalid()) {
            return true
        }

        val operatorSymbol = symbol as SwiftCallableSymbol

        val found = operatorSymbol.containingTypeSymbol == null && overrideContext.checkCouldInherit(baseSymbol, operatorSymbol as SwiftMemberSymbol)

        // stop processing once a matching top-level operator is found
        return !found
    }

}
