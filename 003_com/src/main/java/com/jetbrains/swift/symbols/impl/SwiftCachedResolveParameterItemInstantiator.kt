/*
 * On each call, creates a SwiftCachedResolveParameterItem from fixed arguments (null,
 * SwiftType.ANY and two false values) and returns it cast to T without a runtime type check.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveParameterItem
import com.jetbrains.swift.psi.types.SwiftType

import org.objenesis.instantiator.ObjectInstantiator

class SwiftCachedResolveParameterItemInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftCachedResolveParameterItem(null, SwiftType.ANY, false, false) as T
  }
}
