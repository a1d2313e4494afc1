/*
 * Builds a new SwiftCachedModuleSymbol per call, passing its constructor the name that
 * QualifiedName.of produces for an empty string, and returns it cast to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedModuleSymbol

import org.objenesis.instantiator.ObjectInstantiator

class SwiftCachedModuleSymbolInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftCachedModuleSymbol(QualifiedName.of("")) as T
  }
}
