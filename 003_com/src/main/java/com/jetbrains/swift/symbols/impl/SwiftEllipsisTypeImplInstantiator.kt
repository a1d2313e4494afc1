/*
 * Lets Objenesis build SwiftEllipsisTypeImpl objects by calling their no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftEllipsisTypeImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftEllipsisTypeImplInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The unchecked cast requires T to be a supertype of SwiftEllipsisTypeImpl.
   */
  override fun newInstance(): T = SwiftEllipsisTypeImpl() as T
}
