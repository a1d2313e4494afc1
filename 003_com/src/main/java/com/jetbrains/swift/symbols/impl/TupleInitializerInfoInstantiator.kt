/*
 * Constructs a new TupleInitializerInfo with its no-argument constructor per newInstance call and
 * returns it cast to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.variable.TupleInitializerInfo

import org.objenesis.instantiator.ObjectInstantiator

class TupleInitializerInfoInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return TupleInitializerInfo() as T
  }
}
