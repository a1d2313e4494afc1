/*
 * Creates a fresh SwiftPrecedenceGroupReference with its no-argument constructor on each
 * newInstance call, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftPrecedenceGroupReference
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator28<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftPrecedenceGroupReference() as T
}
