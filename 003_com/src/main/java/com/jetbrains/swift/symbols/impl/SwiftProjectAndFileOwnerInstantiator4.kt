/*
 * Each newInstance call returns a new SwiftEnumSymbolImpl from its no-argument constructor, cast
 * unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftEnumSymbolImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator4<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftEnumSymbolImpl() as T
}
