/*
 * Creates a SwiftImplementationMetaType through its no-argument constructor on every newInstance
 * call and returns that new instance cast to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType

import org.objenesis.instantiator.ObjectInstantiator

class SwiftImplementationMetaTypeInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftImplementationMetaType() as T
  }
}
