/*
 * Lets Objenesis build the nested ParameterItemImpl of SwiftFunctionDomainTypeImpl by calling its
 * no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftFunctionDomainTypeImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftFunctionDomainParameterItemImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The unchecked cast requires T to be a supertype of ParameterItemImpl.
   */
  override fun newInstance(): T = SwiftFunctionDomainTypeImpl.ParameterItemImpl() as T
}
