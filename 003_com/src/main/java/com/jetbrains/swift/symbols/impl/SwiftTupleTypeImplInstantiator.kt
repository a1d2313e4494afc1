/*
 * Lets Objenesis build SwiftTupleTypeImpl objects by calling their no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftTupleTypeImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftTupleTypeImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The constructor runs, so field initializers apply to every new instance.
   */
  override fun newInstance(): T = SwiftTupleTypeImpl() as T
}
