/*
 * Assembles a new SwiftCachedResolveResult on each call: first an inner SwiftCachedRegularSymbol
 * from null, null, -1 and an empty list, then the result wrapping it together with
 * SwiftEmptySubstitutorInfo and false, cast to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedRegularSymbol
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveResult
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftEmptySubstitutorInfo

import org.objenesis.instantiator.ObjectInstantiator

class SwiftCachedResolveResultInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftCachedResolveResult(SwiftCachedRegularSymbol(null, null, -1, emptyList()), SwiftEmptySubstitutorInfo, false) as T
  }
}
