/*
 * Returns a new SwiftImportSymbolImpl on each call, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator20<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftImportSymbolImpl() as T
}
