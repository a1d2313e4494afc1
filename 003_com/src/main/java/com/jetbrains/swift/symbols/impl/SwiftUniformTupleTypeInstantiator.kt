/*
 * Objenesis factory that makes each SwiftUniformTupleType through its no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftUniformTupleType
import org.objenesis.instantiator.ObjectInstantiator

class SwiftUniformTupleTypeInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The unchecked cast requires T to be a supertype of SwiftUniformTupleType.
   */
  override fun newInstance(): T = SwiftUniformTupleType() as T
}
