/*
 * Three levels of optionality: none, optional, or implicitly unwrapped.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

enum class OptionalTypeKind {
    None,
    Optional,
    ImplicitlyUnwrappedOptional/*!*/
}
