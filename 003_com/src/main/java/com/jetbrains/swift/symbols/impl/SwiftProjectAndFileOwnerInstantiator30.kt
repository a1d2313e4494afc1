/*
 * Creates a fresh SwiftResolvedTypeReferenceImpl with its no-argument constructor on each
 * newInstance call, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.cached.SwiftResolvedTypeReferenceImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator30<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftResolvedTypeReferenceImpl() as T
}
