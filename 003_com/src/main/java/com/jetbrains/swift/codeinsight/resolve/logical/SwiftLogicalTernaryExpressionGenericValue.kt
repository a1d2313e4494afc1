/*
 * Describes type inference for a ternary as a small equation system over one synthetic generic
 * variable. The main equations require the variable to match both the then type and the else type.
 * The additional equations require the condition to be Bool and tie the variable to the type
 * expected by the surrounding context. Sub-expression types are supplied through lambdas, so each
 * is computed only when the solver evaluates that equation. inferResult reads the solved variable
 * back out of the substitutor.
 */
package com.jetbrains.swift.codeinsight.resolve.logical

import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.recursive.AdditionalLazyTypeEquation
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable
import com.jetbrains.swift.codeinsight.resolve.recursive.LazyTypeEquation
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.impl.SwiftSyntheticGenericParameterSymbol

/**
 * Generic value used to infer the type of a conditional expression.
 */
class SwiftLogicalTernaryExpressionGenericValue(
    private val expression: SwiftLogicalTernaryExpression
) : GenericValue<SwiftType, SwiftType> {
    /**
     * Place derived from the enclosing operator expression; every equation is evaluated in this
     * context.
     */
    private val context = SwiftPlace.of(expression.containingPsiElement)

    // A single generic variable is used to infer both the `then` and `else` expression.
    private val variable = GenericVariable(
        SwiftSyntheticGenericParameterSymbol(
            SwiftResolveUtil.props("conditional", expression.containingPsiElement),
            emptyList()
        )
    )
    override val genericVariables: Set<GenericVariable> = setOf(variable)
    /**
     * The variable's type serves as the left side of the branch and expected-type equations.
     */
    override val value: SwiftType = variable.swiftType

    /**
     * Both branch types are given as covariant info against the one shared variable, so the solver
     * must find a type that fits both.
     */
    override val equations: List<Equation> = listOf(
        LazyTypeEquation(value, { getThenType() }, genericVariables, context, "conditional expression then type"),
        LazyTypeEquation(value, { getElseType() }, genericVariables, context, "conditional expression else type")
    )

    /**
     * The condition is checked against Bool, created in the same place as the other equations.
     */
    override val additionalEquations: List<Equation> = listOf(
        AdditionalLazyTypeEquation(
            createBool(), { getConditionType() }, genericVariables, context,
            "conditional expression condition type"
        ),
        AdditionalLazyTypeEquation(
            value,
            { SwiftExpectedTypeInfo.extractSingleInfo(SwiftExpectedTypeProvider.getExpectedTypes(expression, false)) },
            genericVariables, context, "conditional expression expected type"
        )
    )

    override fun inferResult(substitutor: SwiftSubstitutor): SwiftType = substitutor.substitute(variable)

    private fun getConditionType(): SwiftExpectedTypeInfo = expression.left.getTypeOrUnknown()

    /**
     * A missing else branch yields UNKNOWN_INFO rather than a null type.
     */
    private fun getElseType(): SwiftExpectedTypeInfo = expression.right.getTypeOrUnknown()

    private fun getThenType(): SwiftExpectedTypeInfo = expression.middle.getTypeOrUnknown()

    /**
     * Non-null expressions contribute their type as covariant info.
     */
    private fun SwiftLogicalExpression?.getTypeOrUnknown(): SwiftExpectedTypeInfo =
        if (this != null) SwiftExpectedTypeInfo.covariant(type) else SwiftExpectedTypeInfo.UNKNOWN_INFO

    private fun createBool(): SwiftClassType =
        SwiftTypeFactory.getInstance().createClassType(SwiftCommonClassNames.swiftBool, context)
}
