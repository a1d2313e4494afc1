/*
 * Returns a newly constructed SwiftDeinitializerSymbolImpl, cast to T, from every newInstance
 * call.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftDeinitializerSymbolImplInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftDeinitializerSymbolImpl() as T
  }
}
