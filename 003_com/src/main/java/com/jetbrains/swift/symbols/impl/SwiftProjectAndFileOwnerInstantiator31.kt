/*
 * Each newInstance call builds a new SwiftCachedClassType from an empty string, null and an empty
 * list, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedClassType
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator31<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftCachedClassType(
    "", null, emptyList()
  ) as T
}
