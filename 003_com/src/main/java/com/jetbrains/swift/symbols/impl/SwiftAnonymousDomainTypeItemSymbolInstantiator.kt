/*
 * Implements the Objenesis instantiator contract by calling SwiftAnonymousDomainTypeItemSymbol's
 * no-argument constructor, so every newInstance call yields a separate, newly constructed object.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.parameter.SwiftAnonymousDomainTypeItemSymbol

import org.objenesis.instantiator.ObjectInstantiator

class SwiftAnonymousDomainTypeItemSymbolInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftAnonymousDomainTypeItemSymbol() as T
  }
}
