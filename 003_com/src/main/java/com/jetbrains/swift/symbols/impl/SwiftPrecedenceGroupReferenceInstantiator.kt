/*
 * Supplies a fresh SwiftPrecedenceGroupReference, built with no arguments, on each newInstance
 * call through the Objenesis contract.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftPrecedenceGroupReference

import org.objenesis.instantiator.ObjectInstantiator

class SwiftPrecedenceGroupReferenceInstantiator<T> : ObjectInstantiator<T> {
  @Suppress("UNCHECKED_CAST")
  override fun newInstance(): T = SwiftPrecedenceGroupReference() as T
}
