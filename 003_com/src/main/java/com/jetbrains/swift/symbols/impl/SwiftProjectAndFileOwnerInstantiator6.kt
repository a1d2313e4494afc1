/*
 * Returns a new SwiftInitializerSymbolImpl on each call, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator6<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftInitializerSymbolImpl() as T
}
