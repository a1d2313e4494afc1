/*
 * Objenesis instantiator that creates each SwiftPrecedenceGroupSymbolImpl by running its
 * no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftPrecedenceGroupSymbolImplInstantiator<T> : ObjectInstantiator<T> {

  override fun newInstance(): T {
    // The cast to erased T is unchecked.
    @Suppress("UNCHECKED_CAST")
    return SwiftPrecedenceGroupSymbolImpl() as T
  }
}
