/*
 * Objenesis factory that makes each SwiftImmediateClassType through its no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftImmediateClassType
import org.objenesis.instantiator.ObjectInstantiator

class SwiftImmediateClassTypeInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The unchecked cast requires T to be a supertype of SwiftImmediateClassType.
   */
  override fun newInstance(): T = SwiftImmediateClassType() as T
}
