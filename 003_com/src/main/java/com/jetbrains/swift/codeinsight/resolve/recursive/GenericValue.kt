package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.psi.types.SwiftSubstitutor

/**
 * Something whose generic parameters inference has to solve (a call of a generic function, a closure, a literal
 * of a generic type): its [value] with the [genericVariables] in it, the [equations] that bind them, further
 * equations used only when those do not suffice ([additionalEquations]), and how the result is made from the
 * solved substitutor ([inferResult]).
 */
interface GenericValue<out V, out R> {
  val value: V
  val genericVariables: Set<GenericVariable>
  val equations: List<Equation>
  val additionalEquations: List<Equation>

  fun inferResult(substitutor: SwiftSubstitutor): R
}
