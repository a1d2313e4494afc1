/*
 * Returns a new SwiftQualifiedGlobalTypeReferenceImpl on every call, built by its no-argument
 * constructor, with the result cast to T without a runtime check.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftQualifiedGlobalTypeReferenceImpl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftQualifiedGlobalTypeReferenceImplInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftQualifiedGlobalTypeReferenceImpl() as T
  }
}
