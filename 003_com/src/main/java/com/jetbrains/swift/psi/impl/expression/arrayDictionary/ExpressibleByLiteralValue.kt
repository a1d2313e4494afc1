/*
 * Models the type of an array or dictionary literal for the recursive type solver as one synthetic
 * generic variable, constrained to the given literal-protocol type. That single variable serves as
 * the unsolved value and as the target of both equations. One equation matches the variable to the
 * literal's expected type from context. The other links the variable to the protocol initializer.
 * After solving, the result is whatever the substitutor maps the variable to, and no additional
 * equations are contributed.
 */
package com.jetbrains.swift.psi.impl.expression.arrayDictionary

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable
import com.jetbrains.swift.codeinsight.resolve.recursive.SwiftExpectedTypeEquation
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.impl.SwiftSyntheticGenericParameterSymbol

internal class ExpressibleByLiteralValue(
  expression: SwiftArrayDictionaryExpressionImpl,
  expressibleByLiteralValueType: SwiftClassType,
  protocolInitializer: SwiftInitializerSymbol,
) : GenericValue<SwiftType, SwiftType> {


  /**
   * Built once and reused by genericVariables, value and equations below, so every constraint
   * refers to the same variable.
   */
  private val expectedTypeVariable = run {
    val props = SwiftResolveUtil.props("squareLiteral", expression)
    val genericSymbol = SwiftSyntheticGenericParameterSymbol(props, listOf(expressibleByLiteralValueType))
    GenericVariable(genericSymbol)
  }

  override val genericVariables: Set<GenericVariable> = setOf(expectedTypeVariable)

  override val value: SwiftType
    get() = expectedTypeVariable.swiftType

  override val equations: List<Equation> = listOf(
    SwiftExpectedTypeEquation(
      expectedTypeVariable.swiftType,
      genericVariables,
      expression,
      true,
      "array/dictionary literal expected type",
    ),
    ExpressibleByArrayDictionaryLiteral(
      expression,
      expectedTypeVariable,
      protocolInitializer,
    ),
  )

  override val additionalEquations: List<Equation>
    get() = emptyList()

  /**
   * Returns the solved type for the synthetic variable, so the literal's final type is the
   * concrete type that met both equations.
   */
  override fun inferResult(substitutor: SwiftSubstitutor): SwiftType = substitutor.substitute(expectedTypeVariable)
}
