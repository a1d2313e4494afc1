/*
 * Resolves calls through members named dynamicallyCall among dynamic-callable declarations,
 * checking them against the call's arguments. Its filtering strategy adds one rule on top of the
 * callable strategy: of two compared candidates, the one without named parameters wins.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.impl.SwiftDynamicCallableSymbol

class SwiftDynamicCallableResolverProcessor(
    context: SwiftPlace,
    callInfo: SwiftCallableReferenceInfo,
    checkUpToArgument: Int,
    checkTypes: Boolean
) : SwiftCallableResolverProcessor<SwiftDynamicCallableSymbol>(
    "dynamicallyCall", context, SwiftDeclarationKind.dynamicCallable.asEnumSet(), callInfo, checkUpToArgument, checkTypes
) {
    /**
     * Created once per processor from the constructor's context and callInfo.
     */
    override val filteringStrategy: SwiftFilteringStrategy<SwiftDynamicCallableSymbol> =
        object : SwiftCallableFilteringStrategy<SwiftDynamicCallableSymbol>(context, callInfo) {
            override fun compareAccessibleResults(
                symbolResult1: SwiftSymbolResult<out SwiftDynamicCallableSymbol>,
                symbolResult2: SwiftSymbolResult<out SwiftDynamicCallableSymbol>,
                resolveState: SwiftFilteringStrategy.ResolveState
            ): SwiftComparingFilteringStrategy.Dominance {
                // Example: if symbol1 has named parameters and symbol2 has none, the result is
                // Less, and the base filtering drops symbol1 when the resolve state is valid.
                // Swapping them gives More, which matches the required inverted result.
                val namedParametersFor1 = symbolResult1.symbol.hasNamedParameters
                val namedParametersFor2 = symbolResult2.symbol.hasNamedParameters
                if (namedParametersFor1 && !namedParametersFor2) return SwiftComparingFilteringStrategy.Dominance.Less
                if (!namedParametersFor1 && namedParametersFor2) return SwiftComparingFilteringStrategy.Dominance.More
                // If both or neither have named parameters, the inherited callable comparison
                // decides.
                return super.compareAccessibleResults(symbolResult1, symbolResult2, resolveState)
            }
        }
}
