/*
 * Creates a fresh SwiftGlobalVariableSymbolImpl with its no-argument constructor on each
 * newInstance call, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.variable.SwiftGlobalVariableSymbolImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator18<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftGlobalVariableSymbolImpl() as T
}
