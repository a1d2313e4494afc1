/*
 * Objenesis factory that makes each SwiftFunctionTypeImpl through its no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftFunctionTypeImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftFunctionTypeImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The constructor runs, so field initializers apply to every new instance.
   */
  override fun newInstance(): T = SwiftFunctionTypeImpl() as T
}
