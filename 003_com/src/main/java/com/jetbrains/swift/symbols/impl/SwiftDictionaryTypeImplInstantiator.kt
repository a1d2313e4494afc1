/*
 * Objenesis factory that makes each SwiftDictionaryTypeImpl through its no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftDictionaryTypeImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftDictionaryTypeImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The constructor runs, so field initializers apply to every new instance.
   */
  override fun newInstance(): T = SwiftDictionaryTypeImpl() as T
}
