/*
 * A synthetic subscript symbol copied from another subscript's properties and modifiers, which
 * reports that subscript's declaration kind.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol

class SwiftSubscriptWithAppliedDefaultsSymbol(
  private val original: SwiftSubscriptSymbol
) : SwiftSubscriptSymbolImpl(SymbolProps(original), original.modifiers) {
  override fun isSynthetic(): Boolean {
    return true
  }

  override fun getDeclarationKind(): SwiftDeclarationKind {
    return original.declarationKind
  }

  /**
   * Equality is by identity, so two wrappers of the same subscript are never equal.
   */
  override fun equals(other: Any?): Boolean {
    return this === other
  }

  override fun hashCode(): Int {
    return System.identityHashCode(this)
  }
}
