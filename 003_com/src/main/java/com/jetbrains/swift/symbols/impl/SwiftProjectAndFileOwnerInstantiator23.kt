/*
 * Creates a fresh SwiftGlobalTypeSelfReference with its no-argument constructor on each
 * newInstance call, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeSelfReference
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator23<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftGlobalTypeSelfReference() as T
}
