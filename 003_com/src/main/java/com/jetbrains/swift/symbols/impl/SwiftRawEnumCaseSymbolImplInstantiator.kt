/*
 * Creates a new SwiftRawEnumCaseSymbolImpl per newInstance call and returns it cast to T.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftRawEnumCaseSymbolImplInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftRawEnumCaseSymbolImpl() as T
  }
}
