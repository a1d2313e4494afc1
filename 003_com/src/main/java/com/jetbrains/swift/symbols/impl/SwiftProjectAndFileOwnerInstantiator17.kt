/*
 * Returns a new SwiftTypeAliasSymbolImpl on each call, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator17<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftTypeAliasSymbolImpl() as T
}
