/*
 * Objenesis factory that makes each SwiftArrayTypeImpl through its no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftArrayTypeImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftArrayTypeImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The constructor runs, so initializers apply to every new instance.
   */
  override fun newInstance(): T = SwiftArrayTypeImpl() as T
}
