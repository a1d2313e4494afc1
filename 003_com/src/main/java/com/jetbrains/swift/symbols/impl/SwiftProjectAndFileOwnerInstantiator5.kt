/*
 * Returns a new SwiftFunctionSymbolImpl on each call, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator5<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftFunctionSymbolImpl() as T
}
