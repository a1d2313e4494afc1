/*
 * Creates a new SwiftCachedResolvePart from the fixed arguments -1 and false on every call and
 * returns it cast to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolvePart

import org.objenesis.instantiator.ObjectInstantiator

class SwiftCachedResolvePartInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftCachedResolvePart(-1, false) as T
  }
}
