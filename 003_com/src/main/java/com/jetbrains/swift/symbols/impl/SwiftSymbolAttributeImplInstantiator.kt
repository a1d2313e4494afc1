/*
 * Each call constructs a new SwiftSymbolAttributeImpl through its no-argument constructor and
 * returns it cast to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.attribute.SwiftSymbolAttributeImpl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftSymbolAttributeImplInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftSymbolAttributeImpl() as T
  }
}
