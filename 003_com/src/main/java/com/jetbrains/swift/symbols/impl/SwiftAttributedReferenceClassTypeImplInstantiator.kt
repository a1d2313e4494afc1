/*
 * Objenesis factory that makes each SwiftAttributedReferenceClassTypeImpl through its no-argument
 * constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftAttributedReferenceClassTypeImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftAttributedReferenceClassTypeImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The unchecked cast requires T to be a supertype of SwiftAttributedReferenceClassTypeImpl.
   */
  override fun newInstance(): T = SwiftAttributedReferenceClassTypeImpl() as T
}
