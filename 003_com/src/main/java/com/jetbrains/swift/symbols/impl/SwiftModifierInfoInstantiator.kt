/*
 * Constructs a new SwiftModifierInfo with its no-argument constructor each time and returns it
 * cast to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.SwiftModifierInfo

import org.objenesis.instantiator.ObjectInstantiator

class SwiftModifierInfoInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftModifierInfo() as T
  }
}
