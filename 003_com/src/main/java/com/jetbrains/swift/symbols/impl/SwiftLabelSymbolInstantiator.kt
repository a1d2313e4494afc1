/*
 * Objenesis instantiator that supplies a fresh SwiftLabelSymbol, built by its no-argument
 * constructor, on each request.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.SwiftLabelSymbol

import org.objenesis.instantiator.ObjectInstantiator

class SwiftLabelSymbolInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    // T is erased, so the cast here performs no check.
    @Suppress("UNCHECKED_CAST")
    return SwiftLabelSymbol() as T
  }
}
