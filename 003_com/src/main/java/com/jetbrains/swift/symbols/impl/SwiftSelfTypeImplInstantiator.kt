/*
 * Returns a new SwiftSelfTypeImpl from its no-argument constructor on every call, cast to T
 * without checking.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.SwiftSelfTypeImpl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftSelfTypeImplInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftSelfTypeImpl() as T
  }
}
