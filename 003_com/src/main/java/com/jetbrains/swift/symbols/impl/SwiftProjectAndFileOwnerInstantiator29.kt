/*
 * Creates a fresh SwiftSyntheticExtensionSymbol with its no-argument constructor on each
 * newInstance call, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftSyntheticExtensionSymbol
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator29<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftSyntheticExtensionSymbol() as T
}
