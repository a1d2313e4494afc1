/*
 * Each newInstance call returns a new SwiftActorSymbolImpl from its no-argument constructor, cast
 * unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftActorSymbolImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator3<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftActorSymbolImpl() as T
}
