/*
 * Lets Objenesis build SwiftImplicitlyUnwrappedTypeImpl objects by calling their no-argument
 * constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftImplicitlyUnwrappedTypeImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftImplicitlyUnwrappedTypeImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The constructor runs, so field initializers apply to every new instance.
   */
  override fun newInstance(): T = SwiftImplicitlyUnwrappedTypeImpl() as T
}
