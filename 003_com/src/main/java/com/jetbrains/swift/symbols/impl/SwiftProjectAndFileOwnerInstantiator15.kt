/*
 * Each newInstance call builds a new SwiftBuiltinProtocolImpl with no arguments and casts it
 * unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftBuiltinProtocolImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator15<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftBuiltinProtocolImpl() as T
}
