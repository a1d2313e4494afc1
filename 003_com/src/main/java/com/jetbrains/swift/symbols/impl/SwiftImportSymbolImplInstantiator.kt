/*
 * Objenesis instantiator that calls the no-argument SwiftImportSymbolImpl constructor on every
 * newInstance.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftImportSymbolImplInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    // An erased T makes this cast unchecked.
    @Suppress("UNCHECKED_CAST")
    return SwiftImportSymbolImpl() as T
  }
}
