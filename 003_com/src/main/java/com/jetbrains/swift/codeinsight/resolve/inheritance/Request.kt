/*
 * Carries a base callable and its candidate implementation, each with a substitutor, and the
 * checker chosen for comparing them.
 */
package com.jetbrains.swift.codeinsight.resolve.inheritance

import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftCallableSymbol

internal class Request(
  val base: SwiftCallableSymbol,
  val baseSubstitutor: SwiftSubstitutor,
  val impl: SwiftCallableSymbol,
  val implSubstitutor: SwiftSubstitutor,
  val checker: ApplicabilityChecker
)
