/*
 * Returns a new SwiftSubscriptSymbolImpl on each call, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator16<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftSubscriptSymbolImpl() as T
}
