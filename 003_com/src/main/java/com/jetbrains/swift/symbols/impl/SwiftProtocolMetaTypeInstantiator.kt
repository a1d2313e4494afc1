/*
 * Builds a new SwiftProtocolMetaType via its no-argument constructor per call and returns it cast
 * to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType

import org.objenesis.instantiator.ObjectInstantiator

class SwiftProtocolMetaTypeInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftProtocolMetaType() as T
  }
}
