/*
 * Each call runs SwiftRawValueParameterSymbol's no-argument constructor and returns the new object
 * cast to T; the instantiator keeps nothing between calls.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.parameter.SwiftRawValueParameterSymbol

import org.objenesis.instantiator.ObjectInstantiator

class SwiftRawValueParameterSymbolInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftRawValueParameterSymbol() as T
  }
}
