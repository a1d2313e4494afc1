/*
 * Plain enum of five constants naming foreign error convention kinds.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

enum class ForeignErrorConventionKind {
  ZeroResult,
  NonZeroResult,
  ZeroPreservedResult,
  NilResult,
  NonNilError,
}
