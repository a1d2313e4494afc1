/*
 * Substitutor info that ignores the context, the symbol and any generic reference info, and always
 * returns the empty substitutor from one shared object.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGenericReferenceInfo
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftSymbol

internal object SwiftEmptySubstitutorInfo : SwiftCachedSubstitutorInfo {
  override fun getSubstitutor(context: Lazy<OCInclusionContext?>, symbol: SwiftSymbol, genericReferenceInfo: SwiftGenericReferenceInfo?): SwiftSubstitutor {
    return SwiftSubstitutor.EMPTY
  }
}
