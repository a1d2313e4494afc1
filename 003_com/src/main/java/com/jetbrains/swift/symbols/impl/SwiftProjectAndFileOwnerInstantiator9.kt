/*
 * Each newInstance call returns a new SwiftTupleTypeItemSymbolImpl from its no-argument
 * constructor, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.parameter.SwiftTupleTypeItemSymbolImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator9<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftTupleTypeItemSymbolImpl() as T
}
