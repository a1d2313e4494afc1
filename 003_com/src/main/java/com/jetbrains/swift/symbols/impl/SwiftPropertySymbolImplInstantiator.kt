/*
 * Objenesis factory that makes each SwiftPropertySymbolImpl through its no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.variable.SwiftPropertySymbolImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftPropertySymbolImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The unchecked cast requires T to be a supertype of SwiftPropertySymbolImpl.
   */
  override fun newInstance(): T = SwiftPropertySymbolImpl() as T
}
