/*
 * Hands Objenesis a fresh SwiftInitializerSymbolImpl from its no-argument constructor on each
 * call.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftInitializerSymbolImplInstantiator<T> : ObjectInstantiator<T> {
  @Suppress("UNCHECKED_CAST")
  override fun newInstance(): T = SwiftInitializerSymbolImpl() as T
}
