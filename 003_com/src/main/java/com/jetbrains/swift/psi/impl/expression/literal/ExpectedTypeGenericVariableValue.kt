/*
 * Models the type of a literal expression as one synthetic generic variable for the recursive
 * generic inference, limited to a single literal-protocol type passed in by the caller. The
 * inference solves this value's two equations together: one ties the variable to the type the
 * surrounding code expects for the expression, the other requires the variable to conform to the
 * given protocol. After solving, inferResult reads the variable's solution out of the substitutor.
 */
package com.jetbrains.swift.psi.impl.expression.literal

import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.recursive.ConformsRequirementEquation
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable
import com.jetbrains.swift.codeinsight.resolve.recursive.SwiftExpectedTypeEquation
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.impl.SwiftSyntheticGenericParameterSymbol

class ExpectedTypeGenericVariableValue(expressibleByLiteralType: SwiftClassType, expression: SwiftLiteralExpressionImpl) : GenericValue<SwiftType, SwiftType> {
  /**
   * The synthetic parameter carries expressibleByLiteralType as its only listed constraint, and
   * genericVariables exposes just this variable.
   */
  private val variable: GenericVariable = GenericVariable(
    SwiftSyntheticGenericParameterSymbol(SwiftResolveUtil.props("l", expression), listOf(expressibleByLiteralType)))
  override val genericVariables: Set<GenericVariable> = setOf(variable)

  override val value: SwiftType
    get() = variable.swiftType

  override val additionalEquations: List<Equation> = emptyList()

  /**
   * The expected-type equation gets false as its flag only for a nil literal; the conformance
   * equation starts from an empty substitutor.
   */
  override val equations: List<Equation> = listOf(
    SwiftExpectedTypeEquation(SwiftTypeFactory.getInstance().createClassType(variable), genericVariables,
      expression, expression.getElementType() != SwiftParserTypes.NIL, "literal expected type"),
    ConformsRequirementEquation(SwiftTypeFactory.getInstance().createClassType(variable), expressibleByLiteralType, SwiftSubstitutor.EMPTY,
      SwiftPlace.of(expression), "expressible by literal conformance"))

  override fun inferResult(substitutor: SwiftSubstitutor): SwiftType = substitutor.substitute(variable)
}
