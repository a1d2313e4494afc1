/*
 * Returns a new SwiftCachedReferenceResults on each call, constructed with an emptyList() for both
 * of its constructor arguments, cast to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedReferenceResults

import org.objenesis.instantiator.ObjectInstantiator

class SwiftCachedReferenceResultsInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftCachedReferenceResults(emptyList(), emptyList()) as T
  }
}
