/*
 * Gives access to an optional modifier block and implicit getter clause.
 */
package com.jetbrains.swift.psi

interface SwiftModifiersOwner : SwiftPsiElement {
  val modifierBlock: SwiftModifierBlock?
  val implicitGetterClause: SwiftImplicitGetterClause?
}
