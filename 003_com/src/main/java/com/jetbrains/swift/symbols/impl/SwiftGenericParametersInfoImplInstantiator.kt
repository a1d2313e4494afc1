/*
 * Each call constructs a new SwiftGenericParametersInfoImpl with no arguments and returns it as T.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftGenericParametersInfoImplInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftGenericParametersInfoImpl() as T
  }
}
