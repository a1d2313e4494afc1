/*
 * Returns a new SwiftPrecedenceGroupSymbolImpl on each call, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator27<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftPrecedenceGroupSymbolImpl() as T
}
