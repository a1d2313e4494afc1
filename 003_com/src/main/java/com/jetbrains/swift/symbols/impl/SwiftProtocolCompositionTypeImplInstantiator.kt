/*
 * Lets Objenesis build SwiftProtocolCompositionTypeImpl objects by calling their no-argument
 * constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftProtocolCompositionTypeImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProtocolCompositionTypeImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The constructor runs, so field initializers apply to every new instance.
   */
  override fun newInstance(): T = SwiftProtocolCompositionTypeImpl() as T
}
