/*
 * Creates a new SwiftTupleTypeItemSymbolImpl with no arguments on each call. The cast to T is
 * unchecked because of erasure.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.parameter.SwiftTupleTypeItemSymbolImpl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftTupleTypeItemSymbolImplInstantiator<T> : ObjectInstantiator<T> {
  @Suppress("UNCHECKED_CAST")
  override fun newInstance(): T = SwiftTupleTypeItemSymbolImpl() as T
}
