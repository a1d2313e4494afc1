package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.types.SwiftSubstitutor

/**
 * A value whose generic variables are inferred from its equations.
 */
interface GenericValue<V> {
  val value: V
  val genericVariables: List<GenericVariable>
  val equations: List<Equation>
  val additionalEquations: List<Equation>
  val originalSubstitutor: SwiftSubstitutor
  val context: PsiElement?
}
