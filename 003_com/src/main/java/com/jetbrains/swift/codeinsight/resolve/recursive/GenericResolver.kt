package com.jetbrains.swift.codeinsight.resolve.recursive

/**
 * Solves the generic variables of the values added to it, one inference frame at a time: values added in outer
 * frames take part (their equations can bind shared variables), values of inner frames do not leak out.
 */
interface GenericResolver {
  fun addGenericValue(value: GenericValue<*, *>)

  /** The result of [value] under the solved substitutions, or null when inference fails. */
  fun <R> resolveEquations(value: GenericValue<*, R>): R?
}
