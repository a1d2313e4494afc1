/*
 * Turns a same-type requirement into an equation keyed by the generic variables in the right-hand
 * type. Both sides are substituted at construction. applySubstitutor substitutes them again with
 * the full substitutor and builds a ConcreteTypeEquation that requires the right side to match the
 * left side invariantly.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType

/**
 * Requires left == right
 */
internal class EqualsRequirementEquation(left: SwiftType,
                                         right: SwiftType,
                                         substitutor: SwiftSubstitutor,
                                         private val context: SwiftContext,
                                         override val comment: String) : Equation {

    /**
     * The arguments are swapped: right becomes declaration and left becomes expectedType. A caller
     * that builds both argument orders therefore covers both directions.
     */
    private val declaration: SwiftType = substitutor.substitute(right)

    private val expectedType: SwiftType = substitutor.substitute(left)

    /**
     * Only the variables of declaration are collected, so the system finds this equation only when
     * it solves for a variable on the right side.
     */
    override val variables: Set<GenericVariable> = SwiftSubstitutionUtil.collectUsedGenericVariables(declaration)

    override fun applySubstitutor(partialSubstitutor: SwiftPartialSubstitutor): SubstitutedEquation {
        val substitutor = partialSubstitutor.fullSubstitutor

        val substitutedDeclaration = substitutor.substitute(declaration)
        val substitutedActualType = substitutor.substitute(expectedType)

        // Wraps the left side as invariant, which matches the equality this equation stands for.
        val expectedTypeInfo = SwiftExpectedTypeInfo.invariant(substitutedActualType)
        return ConcreteTypeEquation(substitutedDeclaration, expectedTypeInfo, context = context, comment = comment)
    }

    override fun toString(): String = "EqualRequirementEquation(${declaration.presentableText}, $comment)"
}
