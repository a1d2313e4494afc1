/*
 * Contract for collecting generic substitutions and type equations during resolution, then
 * producing a SwiftSubstitutor through buildSubstitutor. A SwiftConversionCostCounter is carried
 * alongside so the cost of a candidate can be compared.
 */
package com.jetbrains.swift.psi.impl.types.substitution

import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftGenericSymbol

interface SwiftSubstitutorBuilder {
    fun addSubstitution(
            genericSymbol: SwiftGenericSymbol,
            substitution: SwiftType,
            covariance: SwiftCovariance,
            context: SwiftContext
    ): Result

    fun addSelfSubstitution(substitution: SwiftClassType, covariance: SwiftCovariance, context: SwiftContext): Result

    fun addEquation(left: SwiftType, right: SwiftType, kind: SwiftCovariance, context: SwiftContext, comment: String)

    val conversionCostCounter: SwiftConversionCostCounter

    fun buildSubstitutor(): SwiftSubstitutor
    fun copy(): SwiftSubstitutorBuilder
    fun mergeCopyBackInto(original: SwiftSubstitutorBuilder)
    /**
     * Outcome of addSubstitution and addSelfSubstitution. addEquation reports no result.
     */
    enum class Result {
        Updated, Failed, NothingChanged
    }
}
