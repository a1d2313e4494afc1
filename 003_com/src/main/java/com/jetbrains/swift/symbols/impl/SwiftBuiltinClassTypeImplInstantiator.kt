/*
 * Lets Objenesis build SwiftBuiltinClassTypeImpl objects by calling their no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftBuiltinClassTypeImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftBuiltinClassTypeImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The unchecked cast requires T to be a supertype of SwiftBuiltinClassTypeImpl.
   */
  override fun newInstance(): T = SwiftBuiltinClassTypeImpl() as T
}
