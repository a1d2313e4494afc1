/*
 * Each newInstance call returns a new SwiftClassSymbolImpl from its no-argument constructor, cast
 * unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftClassSymbolImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator2<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftClassSymbolImpl() as T
}
