package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.intellij.openapi.project.Project

/**
 * Tries to find some type for the given generic [variable]
 */
fun inferType(variable: GenericVariable,
              substitutor: SwiftSubstitutor,
              partialSubstitutions: MultiMap<GenericVariable, Substitution>): SwiftType =
    substitutor.genericParameterSubstitutionMap[variable]
            ?: findFirstTypeSymbol(variable, partialSubstitutions, HashSet())
            ?: throw IncompleteResolveException()

/**
 * The full substitutor's mapping takes precedence; partial substitutions are consulted only when
 * the variable has no full mapping.
 */
fun inferType(variable: GenericVariable,
              substitutor: SwiftPartialSubstitutor): SwiftType =
    inferType(variable, substitutor.fullSubstitutor, substitutor.partialSubstitutions)

private fun findFirstTypeSymbol(variable: GenericVariable,
                                substitutions: MultiMap<GenericVariable, Substitution>,
                                processed: MutableSet<GenericVariable>): SwiftType? {
    // Guards against cycles such as A to B to A in the partial substitutions; a revisited variable
    // yields null instead of recursing forever.
    if (!processed.add(variable)) return null
    // Only the first partial substitution recorded for a variable is tried.
    return substitutions[variable]
            .firstOrNull()
            ?.let { substitution ->
                val type = substitution.type.resolveType()
                val symbol = SwiftTypeUtil.resolveClassTypeSymbol(type)
                // A substitution pointing at another generic variable is followed along the chain;
                // any other resolved type is returned as is.
                if (symbol is GenericVariable) {
                    sequenceOf(symbol)
                            .mapNotNull { findFirstTypeSymbol(it, substitutions, processed) }
                            .firstOrNull()
                } else {
                    type
                }
            }
}


/**
 * Solves a frame's generic values: the equation system and the substitutions found so far start as copies of the
 * previous (outer) frame's, so an inner frame sees the outer bindings and never changes them.
 */
class GenericResolverImpl(previousResolver: GenericResolver?, project: Project) : GenericResolver {
    private val myEquationSystem: EquationSystem =
        EquationSystem((previousResolver as? GenericResolverImpl)?.myEquationSystem)

    private val myResult: Result =
        Result((previousResolver as? GenericResolverImpl)?.myResult, project)

    override fun addGenericValue(value: GenericValue<*, *>) {
        myEquationSystem.addGenericValue(value)
    }

    override fun <R> resolveEquations(value: GenericValue<*, R>): R? {
        if (!ResolveSession(value, myEquationSystem, myResult).resolve()) return null
        val substitutor = myResult.getSubstitutor()
        // Every equation of the value must hold under the final substitutor; an equation whose actual side is
        // still unknown counts as a failed inference.
        try {
            val partialSubstitutor = myResult.getPartialSubstitutor()
            for (equation in value.equations) {
                equation.applySubstitutor(partialSubstitutor).check(substitutor)
            }
        }
        catch (fail: InferenceFail) {
            return null
        }
        catch (incomplete: IncompleteResolveException) {
            return null
        }
        return value.inferResult(substitutor)
    }
}
