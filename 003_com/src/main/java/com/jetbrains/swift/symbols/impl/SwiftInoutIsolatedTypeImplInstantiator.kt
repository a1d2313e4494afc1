/*
 * Objenesis factory that makes each SwiftInoutIsolatedTypeImpl through its no-argument
 * constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftInoutIsolatedTypeImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftInoutIsolatedTypeImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The unchecked cast requires T to be a supertype of SwiftInoutIsolatedTypeImpl.
   */
  override fun newInstance(): T = SwiftInoutIsolatedTypeImpl() as T
}
