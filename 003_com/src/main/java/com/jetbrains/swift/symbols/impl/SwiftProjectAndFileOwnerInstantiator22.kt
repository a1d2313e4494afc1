/*
 * Creates a fresh SwiftGlobalTypeReferenceImpl with its no-argument constructor on each
 * newInstance call, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReferenceImpl
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator22<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftGlobalTypeReferenceImpl() as T
}
