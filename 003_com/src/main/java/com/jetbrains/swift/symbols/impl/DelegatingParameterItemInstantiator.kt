/*
 * Lets Objenesis build DelegatingParameterItem objects by calling their no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.DelegatingParameterItem
import org.objenesis.instantiator.ObjectInstantiator

class DelegatingParameterItemInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The unchecked cast requires T to be a supertype of DelegatingParameterItem.
   */
  override fun newInstance(): T = DelegatingParameterItem() as T
}
