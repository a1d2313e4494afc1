/*
 * Supplies Objenesis-style creation for SwiftExternalInternalParameterName by invoking its
 * no-argument constructor, so each call gets a distinct new object cast to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.parameter.name.SwiftExternalInternalParameterName

import org.objenesis.instantiator.ObjectInstantiator

class SwiftExternalInternalParameterNameInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftExternalInternalParameterName() as T
  }
}
