/*
 * Kinds of body exit that `toExplicitExitStatement` chooses between for inlining.
 */
package com.jetbrains.swift.refactoring.inline.function

enum class SwiftInlineFunctionExitStatement {
  SingleReturn,
  ReReturn,
  MultipleReturns,
  AlwaysThrow,
  NoExit,
}
