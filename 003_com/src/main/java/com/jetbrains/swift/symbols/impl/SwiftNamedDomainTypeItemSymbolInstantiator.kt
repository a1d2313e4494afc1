/*
 * Returns a newly built SwiftNamedDomainTypeItemSymbol from each newInstance call, made by its
 * no-argument constructor and cast to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.parameter.SwiftNamedDomainTypeItemSymbol

import org.objenesis.instantiator.ObjectInstantiator

class SwiftNamedDomainTypeItemSymbolInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftNamedDomainTypeItemSymbol() as T
  }
}
