/*
 * Objenesis factory that makes each SwiftSimpleReferenceClassTypeImpl through its no-argument
 * constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftSimpleReferenceClassTypeImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftSimpleReferenceClassTypeImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The unchecked cast requires T to be a supertype of SwiftSimpleReferenceClassTypeImpl.
   */
  override fun newInstance(): T = SwiftSimpleReferenceClassTypeImpl() as T
}
