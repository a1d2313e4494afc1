/*
 * Returns a newly constructed SwiftAnonymousFirstTupleTypeItemSymbol on every call.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.parameter.SwiftAnonymousFirstTupleTypeItemSymbol

import org.objenesis.instantiator.ObjectInstantiator

class SwiftAnonymousFirstTupleTypeItemSymbolInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    // T is erased at runtime, so this cast is not checked here and any mismatch surfaces at the
    // caller.
    @Suppress("UNCHECKED_CAST")
    return SwiftAnonymousFirstTupleTypeItemSymbol() as T
  }
}
