/*
 * Builds a new SwiftCachedSelfClassType on each newInstance call, cast unchecked to T, from false
 * and two separately constructed SwiftCachedRegularSymbol objects.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedRegularSymbol
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedSelfClassType
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator32<T> : ObjectInstantiator<T> {
  /**
   * Both SwiftCachedRegularSymbol arguments get the same values, two nulls, -1 and an empty list,
   * yet are distinct objects.
   */
  override fun newInstance(): T = SwiftCachedSelfClassType(
    SwiftCachedRegularSymbol(
      null, null, -1, emptyList()
    ), false, SwiftCachedRegularSymbol(
      null, null, -1, emptyList()
    )
  ) as T
}
