/*
 * Returns a freshly constructed SwiftGlobalTypeReferenceImpl, using its no-argument constructor,
 * each time Objenesis asks for an instance.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReferenceImpl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftGlobalTypeReferenceImplInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    // The unchecked cast passes any T, and a wrong T fails at the use site.
    @Suppress("UNCHECKED_CAST")
    return SwiftGlobalTypeReferenceImpl() as T
  }
}
