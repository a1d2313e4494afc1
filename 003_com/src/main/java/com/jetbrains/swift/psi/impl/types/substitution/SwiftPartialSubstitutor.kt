/*
 * Replaces generic types in a SwiftType, using a full SwiftSubstitutor plus a multimap of partial
 * substitutions per GenericVariable. When the full substitutor is empty, only a type that itself
 * resolves to a generic variable is inferred from the partial substitutions. Otherwise a visitor
 * walks the type with both.
 */
package com.jetbrains.swift.psi.impl.types.substitution

import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable
import com.jetbrains.swift.codeinsight.resolve.recursive.Substitution
import com.jetbrains.swift.codeinsight.resolve.recursive.inferType
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType

class SwiftPartialSubstitutor @JvmOverloads constructor(
        val fullSubstitutor: SwiftSubstitutor,
        val partialSubstitutions: MultiMap<GenericVariable, Substitution> = MultiMap.empty()
) {
    fun substitute(type: SwiftType): SwiftType {
        // Identity check against the shared EMPTY instance. In this branch nested generic
        // arguments are not visited, so a type whose class symbol is missing or is not a
        // GenericVariable comes back unchanged.
        if (this.fullSubstitutor === SwiftSubstitutor.EMPTY) {
            val symbol = SwiftTypeUtil.resolveClassTypeSymbol(type) ?: return type
            return when (symbol) {
                is GenericVariable -> inferType(symbol, SwiftSubstitutor.EMPTY, partialSubstitutions)
                else -> type
            }
        }
        return type.accept(SwiftSubstitutionVisitor(this.fullSubstitutor, this.partialSubstitutions))
    }

    fun substituteFull(info: SwiftExpectedTypeInfo): SwiftExpectedTypeInfo {
        if (info === SwiftExpectedTypeInfo.UNKNOWN_INFO) {
            return info
        }
        val type = info.type
        val substituted = fullSubstitutor.substitute(type)
        // Only the full substitutor is applied here. The same info instance is returned when
        // nothing changed, and its covariance is kept when wrapping a new type.
        return if (substituted === type) info else SwiftExpectedTypeInfo.of(substituted, info.covariance)
    }

    companion object {
        @JvmField
        val EMPTY = SwiftPartialSubstitutor(SwiftSubstitutor.EMPTY)
    }
}
