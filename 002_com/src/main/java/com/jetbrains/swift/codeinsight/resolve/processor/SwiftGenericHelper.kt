/*
 * Applies explicitly written generic arguments to a symbol: they are paired by position with the
 * symbol's own generic parameters, and each pair extends a partial substitutor.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

internal class SwiftGenericHelper<T: SwiftSymbol>(private val explicitGenericArguments: List<SwiftType>) {

    fun substituteExplicitGenerics(symbol: T, partialSubstitutor: SwiftSubstitutor): SwiftSubstitutor {
        // With no explicit arguments there is nothing to bind, so the incoming substitutor comes
        // back unchanged.
        if (explicitGenericArguments.isEmpty()) return partialSubstitutor

        var substitutor = partialSubstitutor
        val genericParams = getOwnGenericParameters(symbol)

        // Extra arguments or extra parameters are ignored. With two parameters and three
        // arguments, only the first two pairs are bound.
        val size = minOf(genericParams.size, explicitGenericArguments.size)
        for (i in 0 until size) {
            substitutor = substitutor.put(genericParams[i], explicitGenericArguments[i])
        }

        return substitutor
    }

    private fun getOwnGenericParameters(symbol: T): List<SwiftGenericParameterSymbol> {
        if (symbol is SwiftInitializerSymbol) {
            // initializers take the generic parameters of their containing type
            val containingClass = symbol.containingTypeSymbol
            if (containingClass != null) {
                return containingClass.genericParameters
            }
        }
        else if (symbol is SwiftGenericOwnerSymbol) {
            return symbol.genericParameters
        }
        // An initializer with no containing type, or a symbol that owns no generics, gives no
        // parameters, so nothing is substituted.
        return emptyList()
    }

}
