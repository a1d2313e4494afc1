/*
 * Three mutation states; MutatingAndMutated counts as both mutating and mutated.
 */
package com.jetbrains.swift.codeinsight.resolve

enum class SwiftMutatingState {
  Mutating,
  MutatingAndMutated,
  NonMutating;

  val isMutated: Boolean get() = this == MutatingAndMutated

  val isMutating: Boolean get() = this == MutatingAndMutated || this == Mutating
}
