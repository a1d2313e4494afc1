/*
 * Objenesis factory that makes each TupleItem through its no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.TupleItem
import org.objenesis.instantiator.ObjectInstantiator

class TupleItemInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The unchecked cast requires T to be a supertype of TupleItem.
   */
  override fun newInstance(): T = TupleItem() as T
}
