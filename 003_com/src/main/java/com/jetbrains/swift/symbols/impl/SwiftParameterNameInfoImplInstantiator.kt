/*
 * Each newInstance call makes a new SwiftParameterNameInfoImpl with no constructor arguments and
 * returns it through an unchecked cast to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.parameter.name.SwiftParameterNameInfoImpl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftParameterNameInfoImplInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftParameterNameInfoImpl() as T
  }
}
