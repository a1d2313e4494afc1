package com.jetbrains.swift.codeinsight.resolve

/**
 * MutatingAndMutated is both mutating and mutated; Mutating alone is not mutated.
 */
enum class SwiftMutatingState {
  Mutating,
  MutatingAndMutated,
  NonMutating;

  fun isMutated(): Boolean = this == MutatingAndMutated

  fun isMutating(): Boolean = this == MutatingAndMutated || this == Mutating
}
