/*
 * Returns a fresh SwiftEnumSymbolImpl from its no-argument constructor on every newInstance call
 * from Objenesis callers.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftEnumSymbolImpl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftEnumSymbolImplInstantiator<T> : ObjectInstantiator<T> {
  @Suppress("UNCHECKED_CAST")
  override fun newInstance(): T = SwiftEnumSymbolImpl() as T
}
