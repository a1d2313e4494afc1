package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.psi.types.SwiftSubstitutor

/**
 * A value whose type depends on generic variables and the equations constraining them; inferResult
 * builds R from a solved substitutor.
 */
interface GenericValue<out V, out R> {
  val value: V
  val genericVariables: Set<GenericVariable>
  val equations: List<Equation>
  val additionalEquations: List<Equation>
  fun inferResult(substitutor: SwiftSubstitutor): R
}
