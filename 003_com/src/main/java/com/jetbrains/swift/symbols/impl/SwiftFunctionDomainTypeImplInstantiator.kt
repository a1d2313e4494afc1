/*
 * Lets Objenesis build SwiftFunctionDomainTypeImpl objects by calling their no-argument
 * constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftFunctionDomainTypeImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftFunctionDomainTypeImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The unchecked cast requires T to be a supertype of SwiftFunctionDomainTypeImpl.
   */
  override fun newInstance(): T = SwiftFunctionDomainTypeImpl() as T
}
