/*
 * Builds a new SwiftStructSymbolImpl with its no-argument constructor on each call and returns it
 * cast to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftStructSymbolImpl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftStructSymbolImplInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftStructSymbolImpl() as T
  }
}
