/*
 * Creates a fresh LazyTypeAnnotationAndInitializerInfo with its no-argument constructor on each
 * newInstance call, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.variable.LazyTypeAnnotationAndInitializerInfo
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator26<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = LazyTypeAnnotationAndInitializerInfo() as T
}
