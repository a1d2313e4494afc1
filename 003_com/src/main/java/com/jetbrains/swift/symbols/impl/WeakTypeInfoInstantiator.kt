/*
 * Constructs a new WeakTypeInfo with no arguments each time newInstance runs and returns it cast
 * to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.variable.WeakTypeInfo

import org.objenesis.instantiator.ObjectInstantiator

class WeakTypeInfoInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return WeakTypeInfo() as T
  }
}
