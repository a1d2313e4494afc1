/*
 * Lets Objenesis build SwiftOptionalTypeImpl objects by calling their no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftOptionalTypeImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftOptionalTypeImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The constructor runs, so field initializers apply to every new instance.
   */
  override fun newInstance(): T = SwiftOptionalTypeImpl() as T
}
