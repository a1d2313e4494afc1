/*
 * Each newInstance call constructs and returns a new SwiftAttributesOnlyInfo, unchecked-cast to
 * the requested T.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftAttributesOnlyInfoInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftAttributesOnlyInfo() as T
  }
}
