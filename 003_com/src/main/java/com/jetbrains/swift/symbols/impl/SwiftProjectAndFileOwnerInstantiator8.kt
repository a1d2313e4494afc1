/*
 * Each newInstance call returns a new SwiftGlobalParameterSymbol from its no-argument constructor,
 * cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.parameter.SwiftGlobalParameterSymbol
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator8<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftGlobalParameterSymbol() as T
}
