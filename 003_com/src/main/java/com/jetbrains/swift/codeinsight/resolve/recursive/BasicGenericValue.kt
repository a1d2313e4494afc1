/*
 * Builds the final symbol result for one generic candidate once a substitutor for its generic
 * variables has been solved. inferResult merges the solved substitutor with the one the candidate
 * started from. If the symbol is a callable that is actually being called, it also attaches a
 * type-conversion cost computed from the call site. Otherwise only the merged substitutor is
 * attached.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo
import com.jetbrains.swift.psi.impl.types.sequence.SwiftTypeConversionCostCallMapper
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

class BasicGenericValue<T, Symbol : SwiftSymbol>(override val genericVariables: LinkedHashSet<GenericVariable>,
                                                 override val equations: List<Equation>,
                                                 override val additionalEquations: List<Equation>,
                                                 override val value: T,
                                                 private val callInfo: SwiftCallableReferenceInfo,
                                                 private val originalSubstitutor: SwiftSubstitutor,
                                                 private val symbolResult: SwiftSymbolResult<Symbol>) : GenericValue<T, SwiftSymbolResult<Symbol>> {
  override fun inferResult(substitutor: SwiftSubstitutor): SwiftSymbolResult<Symbol> {
    // Only the variables in genericVariables are taken from the solved substitutor, combined with
    // originalSubstitutor, so bindings known before inference are kept in the result.
    val result = substituteGenericVariables(genericVariables, originalSubstitutor, substitutor)
    when (val symbol = symbolResult.symbol) {
      is SwiftCallableSymbol -> {
        // A callable that is only referenced, not called, has no arguments to convert, so it skips
        // counting and falls through to the plain substitutor result below.
        if (callInfo.isCall()) {
          val typeConversions = SwiftTypeConversionCostCallMapper.count(
            callInfo,
            symbol,
            result
          )
          return symbolResult.withTypeConversions(result, typeConversions)
        }
      }
    }

    // Non-callable symbols also end here.
    return symbolResult.withSubstitutor(result)
  }
}
