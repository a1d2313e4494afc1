/*
 * Lets Objenesis build SwiftGenericParameterSymbolImpl objects with a plain constructor call.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftGenericParameterSymbolImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The unchecked cast requires T to be a supertype of it.
   */
  override fun newInstance(): T = SwiftGenericParameterSymbolImpl() as T
}
