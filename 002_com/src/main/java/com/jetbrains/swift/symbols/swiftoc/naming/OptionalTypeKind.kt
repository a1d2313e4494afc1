/*
 * Marks a type as non-optional, optional or implicitly unwrapped optional.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

enum class OptionalTypeKind {
  None,
  Optional,
  ImplicitlyUnwrappedOptional,
}
