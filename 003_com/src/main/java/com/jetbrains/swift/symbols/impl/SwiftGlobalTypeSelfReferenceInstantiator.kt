/*
 * Objenesis instantiator producing each SwiftGlobalTypeSelfReference through its no-argument
 * constructor rather than bypassing construction.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeSelfReference

import org.objenesis.instantiator.ObjectInstantiator

class SwiftGlobalTypeSelfReferenceInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    // T is erased, so this cast cannot catch a mismatch here.
    @Suppress("UNCHECKED_CAST")
    return SwiftGlobalTypeSelfReference() as T
  }
}
