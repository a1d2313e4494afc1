/*
 * Constructs a new SwiftCachedResolveItem with null as its first argument and SwiftType.ANY as its
 * second, returning it unchecked-cast to T on each call.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveItem
import com.jetbrains.swift.psi.types.SwiftType

import org.objenesis.instantiator.ObjectInstantiator

class SwiftCachedResolveItemInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftCachedResolveItem(null, SwiftType.ANY) as T
  }
}
