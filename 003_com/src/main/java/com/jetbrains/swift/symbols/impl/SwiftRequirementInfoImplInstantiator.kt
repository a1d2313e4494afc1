/*
 * Constructs a new SwiftRequirementInfoImpl on each newInstance call and returns it cast to T.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftRequirementInfoImplInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftRequirementInfoImpl() as T
  }
}
