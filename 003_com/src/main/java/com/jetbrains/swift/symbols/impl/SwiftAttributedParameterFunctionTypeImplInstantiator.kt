/*
 * Lets Objenesis build SwiftAttributedParameterFunctionTypeImpl objects by calling their
 * no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.types.SwiftAttributedParameterFunctionTypeImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftAttributedParameterFunctionTypeImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The constructor runs, so field initializers apply to every new instance.
   */
  override fun newInstance(): T = SwiftAttributedParameterFunctionTypeImpl() as T
}
