/*
 * Builds a new SingleItemTupleInitializerInfo through its no-argument constructor on each
 * newInstance call and returns it cast to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.variable.SingleItemTupleInitializerInfo

import org.objenesis.instantiator.ObjectInstantiator

class SingleItemTupleInitializerInfoInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SingleItemTupleInitializerInfo() as T
  }
}
