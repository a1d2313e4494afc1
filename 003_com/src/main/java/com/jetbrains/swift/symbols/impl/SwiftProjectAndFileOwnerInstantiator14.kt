/*
 * Each newInstance call returns a new SwiftProtocolSymbolImpl from its no-argument constructor,
 * cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftProtocolSymbolImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator14<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftProtocolSymbolImpl() as T
}
