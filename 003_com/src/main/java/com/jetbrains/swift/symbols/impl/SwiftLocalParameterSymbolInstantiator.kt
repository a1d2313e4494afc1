/*
 * Builds a new SwiftLocalParameterSymbol with its no-argument constructor on each call. A wrong T
 * fails only where the caller uses the result.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.parameter.SwiftLocalParameterSymbol

import org.objenesis.instantiator.ObjectInstantiator

class SwiftLocalParameterSymbolInstantiator<T> : ObjectInstantiator<T> {
  @Suppress("UNCHECKED_CAST")
  override fun newInstance(): T = SwiftLocalParameterSymbol() as T
}
