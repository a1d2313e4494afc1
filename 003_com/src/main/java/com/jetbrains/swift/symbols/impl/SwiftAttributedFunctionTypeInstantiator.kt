/*
 * Objenesis factory that makes each SwiftAttributedFunctionType through its no-argument
 * constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftAttributedFunctionType
import org.objenesis.instantiator.ObjectInstantiator

class SwiftAttributedFunctionTypeInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The unchecked cast requires T to be a supertype of SwiftAttributedFunctionType.
   */
  override fun newInstance(): T = SwiftAttributedFunctionType() as T
}
