/*
 * Each newInstance call returns a fresh LazyVariableInitializerInfo, built through its no-argument
 * constructor, for Objenesis callers.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.variable.LazyVariableInitializerInfo

import org.objenesis.instantiator.ObjectInstantiator

class LazyVariableInitializerInfoInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    // The cast is not checked here, because T is erased at runtime.
    @Suppress("UNCHECKED_CAST")
    return LazyVariableInitializerInfo() as T
  }
}
