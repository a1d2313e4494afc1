/*
 * Creates a new SwiftTaggedEnumCaseSymbolImpl on each call and returns it cast to T.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftTaggedEnumCaseSymbolImplInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftTaggedEnumCaseSymbolImpl() as T
  }
}
