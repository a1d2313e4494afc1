/*
 * Creates a new SwiftSimpleGlobalTypeReferenceImpl through its no-argument constructor every time
 * newInstance runs, and returns it through an unchecked cast to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSimpleGlobalTypeReferenceImpl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftSimpleGlobalTypeReferenceImplInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftSimpleGlobalTypeReferenceImpl() as T
  }
}
