/*
 * A synthetic function copied from an original function's props, scope and declaration kind, with
 * staticness delegated to it; equals and hashCode use identity, so each wrapper equals only
 * itself.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.SwiftFunctionSymbol

class SwiftFunctionWithAppliedDefaultsSymbol(private val original: SwiftFunctionSymbol)
  : SwiftFunctionSymbolImpl(SymbolProps(original), original.declarationKind, original.swiftScope) {

  override fun getDeclarationKind() = original.declarationKind
  override val staticness get() = original.staticness
  override fun isSynthetic() = true
  // no meaningful comparisons with original symbols required
  override fun equals(other: Any?) = this === other
  override fun hashCode() = System.identityHashCode(this)

}
