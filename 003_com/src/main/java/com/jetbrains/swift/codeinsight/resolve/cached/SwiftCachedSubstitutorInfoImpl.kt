/*
 * Turns cached substitution data back into a SwiftSubstitutorImpl. The self, parameter-self and
 * generic-parameter keys are resolved against the given context, while associated-type mappings
 * pass through unchanged, keyed by name.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGenericReferenceInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import kotlin.Lazy

class SwiftCachedSubstitutorInfoImpl(
  val self: SwiftCachedSymbol?,
  val parameterSelf: SwiftCachedSymbol?,
  val map: Map<SwiftCachedSymbol, SwiftType>,
  val assocMap: Map<String, SwiftType>,
) : SwiftCachedSubstitutorInfo {
  /**
   * The symbol and genericReferenceInfo arguments are not used by this implementation.
   */
  override fun getSubstitutor(context: Lazy<OCInclusionContext?>, symbol: SwiftSymbol, genericReferenceInfo: SwiftGenericReferenceInfo?): SwiftSubstitutor {
    val mySelf = self?.getSymbol(context) as? SwiftTypeSymbol
    val myParameterSelf = parameterSelf?.getSymbol(context) as? SwiftTypeSymbol

    // Keys that fail to resolve, or that resolve to something other than a generic parameter, are
    // dropped; if two keys resolve to the same parameter, toMap keeps the later one.
    val genericSymbolData = map.flatMap { (cachedSymbol, actualType) ->
      (cachedSymbol.getSymbol(context) as? SwiftGenericParameterSymbol)?.let {
        listOf(it to actualType)
      } ?: emptyList()
    }

    return SwiftSubstitutorImpl.create(genericSymbolData.toMap(), assocMap, mySelf, myParameterSelf)
  }
}
