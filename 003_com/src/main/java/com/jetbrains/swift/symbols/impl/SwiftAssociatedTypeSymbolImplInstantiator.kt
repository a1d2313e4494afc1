/*
 * Lets Objenesis build SwiftAssociatedTypeSymbolImpl objects with a plain constructor call.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftAssociatedTypeSymbolImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The unchecked cast requires T to be a supertype of it.
   */
  override fun newInstance(): T = SwiftAssociatedTypeSymbolImpl() as T
}
