/*
 * Each newInstance call builds a new SwiftExtensionSymbolImpl with no arguments and casts it
 * unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftExtensionSymbolImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator21<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftExtensionSymbolImpl() as T
}
