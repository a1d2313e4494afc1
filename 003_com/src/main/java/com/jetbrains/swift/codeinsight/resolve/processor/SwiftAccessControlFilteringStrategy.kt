/*
 * Decides which of two candidate results dominates the other, first by validity and then by access
 * rules. If exactly one result is VALID, it wins only when the resolve state is valid. Otherwise
 * the pair becomes Incompatible. When both are VALID or both are not, subclasses compare them in
 * compareAccessibleResults. An Incompatible outcome in the fully checked state between two
 * accessible results gets one more tie-break: the symbol internally accessible from the context's
 * file wins.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.openapi.project.Project
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult.Validity.VALID
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftComparingFilteringStrategy.Dominance
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.checkInternalAccessibleFrom

abstract class SwiftAccessControlFilteringStrategy<T : SwiftSymbol>(protected val context: SwiftContext) : SwiftComparingFilteringStrategy<T>() {
    /**
     * Taken once from the context so subclasses can use it without reaching through context.
     */
    protected val project: Project = context.project

    protected final override fun compare(symbolResult1: SwiftSymbolResult<out T>,
                                         symbolResult2: SwiftSymbolResult<out T>,
                                         resolveState: SwiftFilteringStrategy.ResolveState): SwiftComparingFilteringStrategy.Dominance {


        // Example: result1 VALID and result2 not, with resolveState.isValid true, gives Shadows.
        // With isValid false, the same pair gives Incompatible.
        val dominance = if (symbolResult1.validity == VALID && symbolResult2.validity != VALID) {
            if (resolveState.isValid) Dominance.Shadows else Dominance.Incompatible
        }
        else if (symbolResult1.validity != VALID && symbolResult2.validity == VALID) {
            if (resolveState.isValid) Dominance.IsShadowed else Dominance.Incompatible
        }
        else {
            // Reached when both results are VALID or both are not; subclasses supply the ordering
            // for these pairs.
            compareAccessibleResults(symbolResult1, symbolResult2, resolveState)
        }

        // The module tie-break runs only in the fullyChecked state, only on an Incompatible
        // outcome, and only when both results are accessible. Every other outcome is returned
        // unchanged.
        if (resolveState == SwiftFilteringStrategy.ResolveState.fullyChecked &&
            dominance == SwiftComparingFilteringStrategy.Dominance.Incompatible &&
            symbolResult1.isAccessible() && symbolResult2.isAccessible()) {

            return compareModules(symbolResult1, symbolResult2)
        }

        return dominance
    }

    private fun compareModules(symbolResult1: SwiftSymbolResult<out T>,
                               symbolResult2: SwiftSymbolResult<out T>): Dominance {
        // Without a file there is nothing to compare modules against, so the pair stays
        // Incompatible.
        val file = context.findFile() ?: return Dominance.Incompatible
        val symbol1FromTheSameModule = checkInternalAccessibleFrom(symbolResult1.symbol, file, false)
        val symbol2FromTheSameModule = checkInternalAccessibleFrom(symbolResult2.symbol, file, false)

        // Example: symbol1 passes the internal-access check from the file and symbol2 fails it,
        // which gives Shadows. If both pass or both fail, the pair stays Incompatible.
        return if (symbol1FromTheSameModule && !symbol2FromTheSameModule) {
            Dominance.Shadows
        }
        else if (!symbol1FromTheSameModule && symbol2FromTheSameModule) {
            Dominance.IsShadowed
        }
        else {
            Dominance.Incompatible
        }
    }

    protected abstract fun compareAccessibleResults(symbolResult1: SwiftSymbolResult<out T>,
                                                    symbolResult2: SwiftSymbolResult<out T>,
                                                    resolveState: SwiftFilteringStrategy.ResolveState): Dominance


}
