/*
 * Returns a fresh SwiftSyntheticExtensionSymbol from its no-argument constructor on every
 * newInstance call under the Objenesis contract.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftSyntheticExtensionSymbol

import org.objenesis.instantiator.ObjectInstantiator

class SwiftSyntheticExtensionSymbolInstantiator<T> : ObjectInstantiator<T> {
  @Suppress("UNCHECKED_CAST")
  override fun newInstance(): T = SwiftSyntheticExtensionSymbol() as T
}
