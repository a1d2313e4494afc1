/*
 * Turns a closure's return type into a constraint on the generic variable for that return type
 * whenever the solver applies a partial substitution. applySubstitutor picks one of four results:
 * an invariant Void when the return-statement check fails, a covariant SOFT type when the closure
 * is not meant to infer its return type from its body, an invariant Void when the substituted
 * signature returns Void, and otherwise a covariant type found by recursive generic inference over
 * the body. A flag blocks re-entry while one application is running.
 */
package com.jetbrains.swift.psi.impl.expression.closure

import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind
import com.jetbrains.swift.codeinsight.resolve.recursive.ConcreteTypeEquation
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable
import com.jetbrains.swift.codeinsight.resolve.recursive.IncompleteResolveException
import com.jetbrains.swift.codeinsight.resolve.recursive.InferenceFail
import com.jetbrains.swift.codeinsight.resolve.recursive.LazyTypeEquation
import com.jetbrains.swift.codeinsight.resolve.recursive.SubstitutedEquation
import com.jetbrains.swift.psi.SwiftReturnUtil
import com.jetbrains.swift.psi.impl.types.isVoidType
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType

class SwiftClosureSignatureEquation(
        private val closure: SwiftClosureExpressionImpl,
        private val genericVariables: Set<GenericVariable>,
        private val imageVariable: GenericVariable
) : Equation {

    /**
     * Only imageVariable is listed here, so every equation built below also reports imageVariable
     * alone as its variable.
     */
    override val variables = setOf<GenericVariable>(imageVariable)

    override val comment: String
        get() = "closure signature"

    /**
     * Set for the whole length of one applySubstitutor call, so a nested call for the same closure
     * can be detected.
     */
    private var inferenceStarted = false

    override fun applySubstitutor(partialSubstitutor: SwiftPartialSubstitutor): SubstitutedEquation {
        // A nested application, for example when inferring the body needs this same closure's
        // signature again, fails with IncompleteResolveException instead of starting the inference
        // a second time.
        if (inferenceStarted) {
            throw IncompleteResolveException()
        }

        try {
            inferenceStarted = true

            val placeAnchor = SwiftPlace.of(closure)
            // This branch is taken when processReturnStatements returns false for the check that
            // each return has an expression; the return type is then fixed to exactly Void.
            if (!SwiftReturnUtil.processReturnStatements(closure) { it.expression != null }) {
                return ConcreteTypeEquation(
                        imageVariable.swiftType,
                        SwiftExpectedTypeInfo.invariant(SwiftType.VOID),
                        variables,
                        placeAnchor,
                        "closure with explicit void return statements"
                )
            }

            // Closures that are not eligible for body inference get only a covariant SOFT bound
            // and no inference.
            if (!closure.shouldInferReturnTypeFromBody()) {
                return ConcreteTypeEquation(
                        imageVariable.swiftType,
                        SwiftExpectedTypeInfo.covariant(SwiftType.SOFT),
                        variables,
                        placeAnchor,
                        "complex closure SOFT return type"
                )
            }

            // fast return type inference
            // all things are simple: we have only one expression

            val recursiveResolveContext = closure.symbolsManager.resolveContext

            // A closure whose type is not a function type cannot be substituted, so resolution is
            // reported as incomplete.
            val closureType = closureType()
                    ?: throw IncompleteResolveException()

            val substitutionMap = partialSubstitutor.fullSubstitutor.genericParameterSubstitutionMap

            val substitutionsForClosure = mutableMapOf<GenericVariable, SwiftType>()

            // A full substitution takes precedence over partial ones. For partials each entry
            // overwrites the last, so partials [Int, String] for T leave T mapped to String.
            // Variables with neither are left out and stay unsubstituted.
            for (variable in genericVariables) {
                val fullSubstitution = substitutionMap[variable]

                if (fullSubstitution != null) {
                    substitutionsForClosure[variable] = fullSubstitution
                } else {
                    partialSubstitutor.partialSubstitutions[variable].forEach { partial ->
                        substitutionsForClosure[variable] = partial.type
                    }
                }
            }

            val domainSubstitutor = SwiftSubstitutorImpl.create(substitutionsForClosure)

            // The cast assumes that substituting a function type gives back a function type.
            val substitutedClosureType = domainSubstitutor.substitute(closureType) as SwiftFunctionType

            // A Void image means the expected signature discards the value, so the single
            // expression's type is not inferred.
            if (substitutedClosureType.image.isVoidType()) {
                // single-expression closure ignored return type (since Void is expected)
                return ConcreteTypeEquation(
                        imageVariable.swiftType,
                        SwiftExpectedTypeInfo.invariant(SwiftType.VOID),
                        variables,
                        placeAnchor,
                        "single-expression closure ignored return type (since Void is expected)"
                )
            }

            // tryRecursiveGenericInference solves the generic value below. The lazy equation calls
            // inferReturnTypeFromBody only when the solver evaluates it. A null result becomes
            // InferenceFail.
            return ConcreteTypeEquation(
                    imageVariable.swiftType,
                    SwiftExpectedTypeInfo.covariant(
                            recursiveResolveContext.tryRecursiveGenericInference(
                                    closure.inferredTypeHolder, ClosureReturnTypeGenericValue(substitutedClosureType,
                                    LazyTypeEquation(imageVariable.swiftType, { SwiftExpectedTypeInfo.covariant(closure.inferReturnTypeFromBody()) }, variables, placeAnchor, "single-expression closure inferred return type")
                            ), CacheKind.Type, placeAnchor.project)
                                    ?: throw InferenceFail("failed to infer closure return value type")
                    ),
                    variables,
                    placeAnchor,
                    "single-expression closure return type"
            )
        } finally {
            // Runs on every exit, including thrown exceptions, so later applications are not
            // rejected as re-entrant.
            inferenceStarted = false
        }
    }

    override fun toString(): String {
        return "SwiftClosureSignatureEquation($comment)"
    }

    private fun closureType(): SwiftFunctionType? {
        return closure.type as? SwiftFunctionType
    }

    /**
     * Wraps the substituted signature together with the single lazy equation. inferResult reads
     * the solved type of imageVariable from the substitutor that the solver supplies.
     */
    private inner class ClosureReturnTypeGenericValue(override val value: SwiftType, equation: LazyTypeEquation) : GenericValue<SwiftType, SwiftType> {

        override val equations: List<Equation> = listOf(equation)

        override val additionalEquations: List<Equation>
            get() = listOf()

        override val genericVariables: Set<GenericVariable>
            get() = variables

        override fun inferResult(substitutor: SwiftSubstitutor): SwiftType {
            return substitutor.substitute(imageVariable)
        }
    }
}
