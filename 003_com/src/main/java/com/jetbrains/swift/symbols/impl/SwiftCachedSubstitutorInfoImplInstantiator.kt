/*
 * Builds a new SwiftCachedSubstitutorInfoImpl from two nulls and two empty maps each time
 * newInstance runs, then casts it to T unchecked.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedSubstitutorInfoImpl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftCachedSubstitutorInfoImplInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftCachedSubstitutorInfoImpl(null, null, emptyMap(), emptyMap()) as T
  }
}
