/*
 * Rebuilds a substitutor for a symbol from cached generic data; the inclusion context is passed
 * lazily so implementations can resolve cached symbols only when needed.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGenericReferenceInfo
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftSymbol
import kotlin.Lazy

interface SwiftCachedSubstitutorInfo {
  fun getSubstitutor(context: Lazy<OCInclusionContext?>, symbol: SwiftSymbol, genericReferenceInfo: SwiftGenericReferenceInfo?): SwiftSubstitutor
}
