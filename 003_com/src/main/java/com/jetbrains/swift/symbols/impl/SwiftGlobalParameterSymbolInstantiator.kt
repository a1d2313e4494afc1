/*
 * Builds a new SwiftGlobalParameterSymbol with its no-argument constructor on each call. Erasure
 * leaves the cast to T unchecked.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.parameter.SwiftGlobalParameterSymbol

import org.objenesis.instantiator.ObjectInstantiator

class SwiftGlobalParameterSymbolInstantiator<T> : ObjectInstantiator<T> {
  @Suppress("UNCHECKED_CAST")
  override fun newInstance(): T = SwiftGlobalParameterSymbol() as T
}
