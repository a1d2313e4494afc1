/*
 * Builds the equations that drive generic inference, plus helpers for them. Requirement equations
 * come from a generic owner's same-type requirements and from each generic parameter's supertypes.
 * Substitution equations pin variables to candidates already present in a substitutor.
 * substituteGenericVariables merges the solved variables back into a substitutor over the original
 * generic parameters.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftRequirementInfo

internal fun createRequirementEquations(symbol: SwiftGenericOwnerSymbol,
                                        genericVariableSubstitutor: SwiftSubstitutor,
                                        context: SwiftContext): List<Equation> {
    // An initializer takes its requirements from its containing type, and an initializer without
    // one yields no equations.
    val genericOwner = when (symbol) {
        is SwiftInitializerSymbol ->
            symbol.containingTypeSymbol
                    ?: return emptyList()

        else ->
            symbol
    }

    val info = genericOwner.genericParametersInfo

    val result = mutableListOf<Equation>()

    // Each same-type requirement yields two EqualsRequirementEquations with the sides swapped,
    // because each one is indexed only by the variables of its right side. Requirements of any
    // other kind produce nothing here.
    result += info.requirements.flatMap {
        // Complex generic types in reqs are not supported, example: T.Element: P
        val isComplex = it.targetType.reference.qualifier != null

        if (isComplex) return@flatMap emptyList<Equation>()

        when (it.kind) {
            SwiftRequirementInfo.Kind.sameType -> listOf(
                    EqualsRequirementEquation(it.expectedType, it.targetType, genericVariableSubstitutor, context, "same requirement"),
                    EqualsRequirementEquation(it.targetType, it.expectedType, genericVariableSubstitutor, context, "reverse same requirement")
            )

            else -> emptyList()
        }
    }

    for (generic in info.genericParameters) {
        val superTypes = generic.getSuperTypes(context.project)

        // A parameter with no supertypes gets no conformance equation.
        if (superTypes.isNotEmpty()) {
            val expectedType = when {
                // Two or more supertypes are combined into one protocol composition, so a single
                // ConformsRequirementEquation checks all of them.
                superTypes.size > 1 -> SwiftTypeFactory.getInstance().createProtocolCompositionType(superTypes)
                else -> superTypes.first()
            }

            val type = SwiftTypeFactory.getInstance().createClassType(generic)
            val equation = ConformsRequirementEquation(type, expectedType, genericVariableSubstitutor, context, "conformance requirement")
            result.add(equation)
        }
    }

    return result
}

/**
 * Compares by identity against the UNKNOWN instance and returns the argument unchanged, so it can
 * be chained inside let.
 */
fun <T : SwiftType> checkTypeIsNotUnknown(inferred: T): T {
    if (inferred === SwiftType.UNKNOWN) {
        throw InferenceFail("unknown type")
    }
    return inferred
}

internal fun createSubstitutionEquations(context: SwiftContext,
                                         variables: Set<GenericVariable>,
                                         substitutor: SwiftSubstitutor,
                                         comment: String): List<Equation> = variables
        .mapNotNull {
            // Variables whose original parameter has no substitution are skipped. Each remaining
            // variable becomes an invariant ConcreteTypeEquation on its swiftType, and the whole
            // variables set is passed along.
            substitutor.getSubstitution(it.originalGenericParameter)?.let { candidate ->
                val expectedTypeInfo = SwiftExpectedTypeInfo.invariant(candidate)
                ConcreteTypeEquation(it.swiftType, expectedTypeInfo, variables, context, comment)
            }
        }

// Inlines generic parameters from initial substitution candidates
internal fun substituteGenericVariables(genericVariables: Set<GenericVariable>,
                                        originalSubstitutor: SwiftSubstitutor,
                                        result: SwiftSubstitutor): SwiftSubstitutor {
    val genericParameterSubstitutionMap = mutableMapOf<SwiftGenericParameterSymbol, SwiftType>()

    // Solved values from result are stored under the variable's original generic parameter.
    for (variable in genericVariables) {
        result.getSubstitution(variable)?.let { substitution ->
            genericParameterSubstitutionMap[variable.originalGenericParameter] = substitution
        }
    }

    // Original entries fill only the parameters left unsolved, so inferred values win. For
    // example, an original map of {T: Int, U: String} with T solved as Double gives {T: Double, U:
    // String}.
    originalSubstitutor.genericParameterSubstitutionMap.forEach { (key, value) ->
        if (!genericParameterSubstitutionMap.containsKey(key)) {
            genericParameterSubstitutionMap.put(key, value)
        }
    }
    // Associated type substitutions come only from the original substitutor. self and
    // parameterSelf fall back to result.self when the original has none.
    return SwiftSubstitutorImpl.create(
            genericParameterSubstitutionMap,
            originalSubstitutor.associatedTypeSubstitutionMap,
            originalSubstitutor.self ?: result.self,
            originalSubstitutor.parameterSelf ?: result.self
    )
}
