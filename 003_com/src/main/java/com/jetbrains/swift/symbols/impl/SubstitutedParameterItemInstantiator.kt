/*
 * Lets Objenesis build SubstitutedParameterItem objects by calling their no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SubstitutedParameterItem
import org.objenesis.instantiator.ObjectInstantiator

class SubstitutedParameterItemInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The unchecked cast requires T to be a supertype of SubstitutedParameterItem.
   */
  override fun newInstance(): T = SubstitutedParameterItem() as T
}
