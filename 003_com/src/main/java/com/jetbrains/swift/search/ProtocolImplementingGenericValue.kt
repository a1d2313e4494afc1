/*
 * Builds the type equations that tie a protocol requirement (base) to a callable that implements
 * it (impl), so that the impl's generic parameters can be solved. Each generic parameter of impl
 * becomes a GenericVariable. Equations are then derived from implSubstitutor, from each parameter
 * and the return type of both signatures, and from impl's generic requirements. Once the equations
 * are solved, inferResult turns the resulting substitutor back into one for impl. All equations
 * are built once in init, so the symbols and substitutors must be final when the object is
 * constructed.
 */
package com.jetbrains.swift.search

import com.jetbrains.swift.codeinsight.resolve.recursive.ConcreteTypeEquation
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable
import com.jetbrains.swift.codeinsight.resolve.recursive.createRequirementEquations
import com.jetbrains.swift.codeinsight.resolve.recursive.createSubstitutionEquations
import com.jetbrains.swift.codeinsight.resolve.recursive.substituteGenericVariables
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeObject
import com.jetbrains.swift.symbols.SwiftCallableSymbol

internal class ProtocolImplementingGenericValue(
    private val base: SwiftCallableSymbol,
    private val baseSubstitutor: SwiftSubstitutor,
    private val impl: SwiftCallableSymbol,
    private val implSubstitutor: SwiftSubstitutor,
    private val context: SwiftContext,
) : GenericValue<SwiftType, SwiftSubstitutor> {

    /**
     * mutableSetOf keeps insertion order, which the zip in init relies on to pair each generic
     * parameter with its own variable.
     */
    override val genericVariables: Set<GenericVariable> = impl.genericParameters.mapTo(mutableSetOf(), ::GenericVariable)

    override val value: SwiftType
        get() = impl.swiftDeclaredType

    override val equations: List<Equation>
    override val additionalEquations: List<Equation> = emptyList()

    init {
        // Rewrites impl's generic parameters into the variables being solved, so types taken from
        // impl refer to unknowns rather than to the declaration's own parameters.
        val genericVariableSubstitutor: SwiftSubstitutor =
            SwiftSubstitutorImpl.create(impl.genericParameters.zip(genericVariables.map { it.swiftType }).toMap())

        val substitutionEquations = createSubstitutionEquations(context,
            genericVariables,
            implSubstitutor,
            "substitution to conform to protocol")

        val parameterEquations =
            createParameterEquations(genericVariableSubstitutor)
        val returnValueEquations =
            createReturnValueEquations(genericVariableSubstitutor)
        val reqEquations =
            createRequirementEquations(impl, genericVariableSubstitutor, context)
        // Concatenation order only sets the order of the list; every group is always included.
        equations = substitutionEquations + parameterEquations + returnValueEquations + reqEquations
    }

    /**
     * Makes one equation per input position. The impl side gets the generic-variable substitution
     * first and implSubstitutor second. The base side gets only baseSubstitutor, as the expected
     * covariant type.
     */
    private fun createParameterEquations(genericVariableSubstitutor: SwiftSubstitutor): List<Equation> {
        val baseSignature = base.swiftDeclaredType.domain
        val baseInputs = baseSignature.items
        val implInputs = impl.swiftDeclaredType.domain.items
        // Inputs are paired by position, so both signatures are expected to have the same number
        // of inputs.
        assert(baseInputs.size == implInputs.size)
        return baseInputs.zip(implInputs).map { (baseInput, implInput) ->
            ConcreteTypeEquation(declaration = implSubstitutor.substitute(
                genericVariableSubstitutor.substitute(implInput.swiftType)) as SwiftTypeObject,
                actualType = SwiftExpectedTypeInfo.covariant(baseSubstitutor.substitute(baseInput.swiftType)),
                context = context,
                comment = "parameter type equation")
        }
    }

    /**
     * Works like createParameterEquations, but for the single result type and with a contravariant
     * expected type, so it always yields exactly one equation.
     */
    private fun createReturnValueEquations(genericVariableSubstitutor: SwiftSubstitutor): List<Equation> {
        val baseResult = baseSubstitutor.substitute(base.swiftDeclaredType.image)
        val implResult = implSubstitutor.substitute(
            genericVariableSubstitutor.substitute(impl.swiftDeclaredType.image))
        return listOf(
            ConcreteTypeEquation(
                declaration = implResult as SwiftTypeObject,
                actualType = SwiftExpectedTypeInfo.contravariant(baseResult),
                context = context,
                comment = "return type equation"))
    }

    /**
     * Maps the solved values of genericVariables through implSubstitutor to get impl's final
     * substitution.
     */
    override fun inferResult(substitutor: SwiftSubstitutor): SwiftSubstitutor =
        substituteGenericVariables(genericVariables, implSubstitutor, substitutor)
}
