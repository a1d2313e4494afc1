/*
 * Resolves names in import declarations. It searches importable declaration kinds and checks each
 * candidate against the preferred kind before passing it to the base processor. In complete code,
 * a candidate of the wrong kind is kept but marked invalid. In incomplete code it is skipped, and
 * modules are also accepted. A type alias is valid when the type its target resolves to has a
 * valid kind; a visited set stops alias cycles.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.codeinsight.resolve.withInvalidMark

class SwiftImportResolverProcessor(name: String?,
                                   private val myPreferedKind: SwiftDeclarationKind,
                                   context: SwiftPlace,
                                   controlContext: SwiftAccessControlContext,
                                   private val myIncompleteCode: Boolean
) : SwiftResolverProcessor<SwiftSymbol>(name,
        context,
        SwiftDeclarationKind.IMPORTABLE,
        true,
        controlContext) {


    /**
     * Returning true without passing the symbol on skips it but lets processing continue.
     */
    override fun doProcess(symbol: SwiftSymbol, _state: ResolveState): Boolean {
        var rState = _state
        if (!isValidKind(symbol)) {
            if (myIncompleteCode) {
                return true
            }
            rState = rState.withInvalidMark()
        }
        return super.doProcess(symbol, rState)
    }

    private fun isValidKind(symbol: SwiftSymbol,
                            visitedSymbols: MutableSet<SwiftSymbol>? = null): Boolean = when {
        symbol.declarationKind == myPreferedKind -> true
        symbol is SwiftTypeAliasSymbol && isAliasWithValidKind(symbol, visitedSymbols) -> true
        // While code is incomplete, a module passes whatever kind is preferred.
        myIncompleteCode -> symbol.declarationKind == SwiftDeclarationKind.module
        else -> false
    }

    private fun isAliasWithValidKind(symbol: SwiftTypeAliasSymbol,
                                     visitedSymbols: MutableSet<SwiftSymbol>?): Boolean {
        // Only a preferred kind that is a declaration type can be matched through an alias.
        if (!myPreferedKind.isDeclarationType()) {
            return false
        }
        val typeSymbol = SwiftTypeUtil.resolveClassTypeSymbol(symbol.targetType) ?: return false
        // The first call seeds the visited set with both the alias and its target. If A targets B
        // and B targets back to A, the check of B finds A already visited and returns false.
        if (visitedSymbols == null) {
            return isValidKind(typeSymbol, mutableSetOf(symbol, typeSymbol))
        }
        if (typeSymbol in visitedSymbols) {
            return false
        }
        visitedSymbols.add(typeSymbol)
        return isValidKind(typeSymbol, visitedSymbols)
    }
}
