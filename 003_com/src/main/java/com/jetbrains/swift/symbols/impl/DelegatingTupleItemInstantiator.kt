/*
 * Objenesis factory that makes each DelegatingTupleItem through its no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.DelegatingTupleItem
import org.objenesis.instantiator.ObjectInstantiator

class DelegatingTupleItemInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The constructor runs, so initializers apply to every new instance.
   */
  override fun newInstance(): T = DelegatingTupleItem() as T
}
