/*
 * Each newInstance call constructs a new SwiftLabelSymbol without arguments and casts it unchecked
 * to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.SwiftLabelSymbol
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator19<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftLabelSymbol() as T
}
