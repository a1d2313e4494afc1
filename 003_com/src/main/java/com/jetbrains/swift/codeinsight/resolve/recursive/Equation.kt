/*
 * A constraint keyed by generic variables that a partial substitution turns into a
 * SubstitutedEquation.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor

interface Equation {
    val variables: Set<GenericVariable>

    val comment: String

    fun applySubstitutor(partialSubstitutor: SwiftPartialSubstitutor): SubstitutedEquation
}
