/*
 * Lets Objenesis build UnwrappedIsolatedParameterItem objects by calling their no-argument
 * constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.UnwrappedIsolatedParameterItem
import org.objenesis.instantiator.ObjectInstantiator

class UnwrappedIsolatedParameterItemInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The constructor runs, so field initializers apply to every new instance.
   */
  override fun newInstance(): T = UnwrappedIsolatedParameterItem() as T
}
