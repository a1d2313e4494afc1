/*
 * Checks, once inference has finished, that a target type can take an expected type under a
 * contravariant assignability test. It binds no variables, so resolve and applySubstitutor do
 * nothing and all its work happens in check. Both sides are substituted once at construction and
 * again in check with the final substitutor, then resolved. An unknown side, an unresolvable or
 * protocol target, or a failed assignability test throws InferenceFail.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorBuilder
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType

internal class ConformsRequirementEquation(targetType: SwiftClassType,
                                           expectedType: SwiftType,
                                           substitutor: SwiftSubstitutor,
                                           private val context: SwiftContext,
                                           override val comment: String) : SubstitutedEquation {

    /**
     * Both stored sides have already been through the constructor's substitutor, and check applies
     * a second substitutor on top of this result.
     */
    private val declaration: SwiftType = substitutor.substitute(targetType)

    private val rightSide: SwiftType = substitutor.substitute(expectedType)

    /**
     * No variables are reported, so resolve has nothing to bind.
     */
    override val variables: Set<GenericVariable> = emptySet()

    override fun resolve(substitutorBuilder: SwiftSubstitutorBuilder) {
        // do nothing
    }

    /**
     * Returns itself unchanged, because the substitution only matters later, when check receives
     * the final substitutor.
     */
    override fun applySubstitutor(partialSubstitutor: SwiftPartialSubstitutor): SubstitutedEquation = this

    override fun check(substitutor: SwiftSubstitutor) {
        // The expected side is substituted, resolved and checked before the target is, so an
        // unknown actual type fails with "unknown type" before the declaration is examined.
        val actualType = rightSide
                .let { substitutor.substitute(it) }.resolveType()
                .let { checkTypeIsNotUnknown(it) }

        val declarationType = declaration
                .let { substitutor.substitute(it) }.resolveType()
                .let { checkTypeIsNotUnknown(it) }

        // Null when the target does not resolve to a class type symbol.
        val declarationKind = SwiftTypeUtil.resolveClassTypeSymbol(declarationType)?.declarationKind

        // An unresolved target or a protocol target counts as a failure and is never tested for
        // assignability.
        if (declarationKind == null || declarationKind == SwiftDeclarationKind.protocolDeclaration) {
            throw InferenceFail("decl: ${declarationType.debugPresentation}, actual: ${actualType.debugPresentation}")
        } else if (!SwiftCovariance.contravariant.checkAssignability(declarationType, actualType, context)) {
            throw InferenceFail("does not conform")
        }
    }

    /**
     * Recomputed from rightSide on each access, so only generic variables in the expected type
     * count and the target side is ignored.
     */
    override val dependencies: Collection<GenericVariable>
        get() = SwiftSubstitutionUtil.collectUsedGenericVariables(rightSide)

    override fun toString(): String {
        return "ConformsRequirementEquation(declaration: $declaration, actualType: $rightSide, $comment)"
    }
}
