/*
 * Enumerates five positions, from declarations to qualified and unqualified references.
 */
package com.jetbrains.swift.psi

enum class EscapeKind {
  memberDeclaration,
  parameterDeclaration,
  trailingClosureArgument,
  qualifiedRef,
  nonQualifiedRef
}
