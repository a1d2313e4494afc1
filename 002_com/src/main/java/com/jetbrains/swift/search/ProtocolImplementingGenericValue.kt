/*
 * Builds a generic-inference problem that asks whether the callable impl can stand in for the
 * callable base once impl's generic parameters are solved. The constructor gives each of impl's
 * generic parameters a fresh GenericVariable and maps the parameter to that variable's type. Every
 * parameter type and the return type of impl is then rewritten through that map and paired with
 * base's matching type, which originalSubstitutor has first made concrete. impl's generic
 * requirements are added as further equations, and value hands back impl's declared type.
 */
package com.jetbrains.swift.search

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.recursive.ConcreteTypeEquation
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable
import com.jetbrains.swift.codeinsight.resolve.recursive.Relation
import com.jetbrains.swift.codeinsight.resolve.recursive.createRequirementEquations
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol

/**
 * Pairs two callables, base and impl, with the substitutor that makes base's types concrete; the
 * only constraints are those built in init.
 */
class ProtocolImplementingGenericValue(private val base: SwiftCallableSymbol,
                                       private val impl: SwiftCallableSymbol,
                                       override val originalSubstitutor: SwiftSubstitutor) : GenericValue<SwiftType> {
    /**
     * Holds one GenericVariable per generic parameter of impl, in declaration order; it is filled
     * during init.
     */
    override val genericVariables: MutableList<GenericVariable> = ArrayList()
    override val equations: List<Equation>
    override val additionalEquations: List<Equation> = emptyList()
    override val context: PsiElement? = null

    init {
        // Maps each of impl's generic parameter symbols to the type of its new variable, so every
        // equation speaks of variables rather than the declared parameters.
        val originalToVariableMap = mutableMapOf<SwiftGenericParameterSymbol, SwiftType>()
        for (generic in impl.genericParameters) {
            val genericVariable = GenericVariable(generic)
            originalToVariableMap[generic] = genericVariable.swiftType
            genericVariables.add(genericVariable)
        }
        val genericVariableSubstitutor = SwiftSubstitutorImpl.create(originalToVariableMap)

        // Must run after the loop above, because every equation is built through the finished
        // variable substitutor.
        equations = createParameterEquations(genericVariableSubstitutor) +
                createReturnValueEquations(genericVariableSubstitutor) +
                createRequirementEquations(impl.genericParametersInfo.requirements, genericVariableSubstitutor)
    }

    /**
     * Pairs the parameters by position: for each pair, impl's parameter type, rewritten with
     * variables, is related by Relation.assignable to base's parameter type after
     * originalSubstitutor.
     */
    private fun createParameterEquations(genericVariableSubstitutor: SwiftSubstitutor): List<Equation> {
        val items = base.swiftDeclaredType.domain.items
        val implItems = impl.swiftDeclaredType.domain.items
        // With assertions off, a length mismatch is not caught here, and zip then drops the
        // unpaired parameters of the longer list.
        assert(items.size == implItems.size)
        return items.zip(implItems).map { (neededTypeItem, declarationTypeItem) ->
            val neededType = originalSubstitutor.substitute((neededTypeItem as SwiftFunctionDomainType.ParameterItem).swiftType)
            val declaration = genericVariableSubstitutor.substitute((declarationTypeItem as SwiftFunctionDomainType.ParameterItem).swiftType)
            ConcreteTypeEquation(declaration, neededType, Relation.assignable, null)
        }
    }

    /**
     * Builds exactly one equation, which ties impl's result type, rewritten with variables, to
     * base's concrete result type by Relation.conforms.
     */
    private fun createReturnValueEquations(genericVariableSubstitutor: SwiftSubstitutor): List<Equation> {
        val neededType = originalSubstitutor.substitute(base.swiftDeclaredType.image)
        val declaration = genericVariableSubstitutor.substitute(impl.swiftDeclaredType.image)
        return listOf(ConcreteTypeEquation(declaration, neededType, Relation.conforms, null))
    }

    /**
     * Yields impl's declared type as written, not the type after the generic variables are solved.
     */
    override val value: SwiftType
        get() = impl.swiftDeclaredType
}
