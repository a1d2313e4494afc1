/*
 * Creates a new SwiftResolvedTypeReferenceImpl with its no-argument constructor each time
 * Objenesis asks for one.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.cached.SwiftResolvedTypeReferenceImpl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftResolvedTypeReferenceImplInstantiator<T> : ObjectInstantiator<T> {
  @Suppress("UNCHECKED_CAST")
  override fun newInstance(): T = SwiftResolvedTypeReferenceImpl() as T
}
