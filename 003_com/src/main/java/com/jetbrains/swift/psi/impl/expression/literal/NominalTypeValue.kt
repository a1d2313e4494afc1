/*
 * Checks whether a literal's fixed nominal type fits the type the context expects, with no generic
 * variables and a single expected-type equation. isNominalTypeExpected runs it, and any non-null
 * inference result counts as a fit.
 */
package com.jetbrains.swift.psi.impl.expression.literal

import com.jetbrains.swift.codeinsight.resolve.recursive.Equation
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable
import com.jetbrains.swift.codeinsight.resolve.recursive.SwiftExpectedTypeEquation
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType

class NominalTypeValue(expression: SwiftExpression, override val value: SwiftType) : GenericValue<SwiftType, SwiftSubstitutor> {
  override val genericVariables: Set<GenericVariable> = emptySet()
  override val additionalEquations: List<Equation> = emptyList()
  override val equations: List<Equation> = listOf(SwiftExpectedTypeEquation(value, emptySet(), expression, false, "literal nominal expected type"))
  /**
   * Nothing is solved, so the substitutor itself is the result.
   */
  override fun inferResult(substitutor: SwiftSubstitutor) = substitutor
}
