/*
 * A synthetic enum case built from an original case's props, keeping its declaration kind;
 * equality uses identity, so distinct wrappers never compare equal.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol

class SwiftEnumCaseWithAppliedDefaultsSymbol(private val original: SwiftEnumCaseSymbol)
  : SwiftTaggedEnumCaseSymbolImpl(SymbolProps(original)) {
  override fun getDeclarationKind() = original.declarationKind
  override fun isSynthetic() = true

  // no meaningful comparisons with original symbols required
  override fun equals(other: Any?) = this === other
  override fun hashCode() = System.identityHashCode(this)

}
