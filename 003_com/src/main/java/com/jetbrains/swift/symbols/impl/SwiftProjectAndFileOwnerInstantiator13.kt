/*
 * Creates a fresh SwiftUnnamedDomainTypeItemSymbol with its no-argument constructor on each
 * newInstance call, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.parameter.SwiftUnnamedDomainTypeItemSymbol
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator13<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftUnnamedDomainTypeItemSymbol() as T
}
