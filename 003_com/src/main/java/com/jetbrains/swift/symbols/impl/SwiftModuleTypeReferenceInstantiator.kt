/*
 * Objenesis instantiator that builds every SwiftModuleTypeReference through its no-argument
 * constructor and returns it as T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftModuleTypeReference

import org.objenesis.instantiator.ObjectInstantiator

class SwiftModuleTypeReferenceInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    // With T erased, a mismatched type triggers a ClassCastException only where the caller uses
    // the result.
    @Suppress("UNCHECKED_CAST")
    return SwiftModuleTypeReference() as T
  }
}
