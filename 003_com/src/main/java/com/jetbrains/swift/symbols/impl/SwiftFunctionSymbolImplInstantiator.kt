/*
 * Gives Objenesis a new SwiftFunctionSymbolImpl on each newInstance call, built with its
 * no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftFunctionSymbolImplInstantiator<T> : ObjectInstantiator<T> {
  @Suppress("UNCHECKED_CAST")
  override fun newInstance(): T = SwiftFunctionSymbolImpl() as T
}
